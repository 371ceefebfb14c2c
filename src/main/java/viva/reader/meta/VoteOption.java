/*
 * Bean for one vote option. The image size fields are floats that stay 0 until set, so code that
 * scales the image by their ratio must allow for a zero width.
 */
package viva.reader.meta;

/**
 * One option of a vote: text and optional image with its size.
 */
public class VoteOption {

	private String id;
	private String url;
	private String content;
	private float iwidth;
	private float iheight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getIwidth() {
		return iwidth;
	}

	public void setIwidth(float iwidth) {
		this.iwidth = iwidth;
	}

	public float getIheight() {
		return iheight;
	}

	public void setIheight(float iheight) {
		this.iheight = iheight;
	}
}
