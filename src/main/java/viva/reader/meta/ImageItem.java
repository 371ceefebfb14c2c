/*
 * Serializable holder for an image url, its intro text and a loaded flag, plus two public strings
 * naming the keys under which a parser can read the url and intro.
 */
package viva.reader.meta;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 152364375L;
	
	/*url*/
	private String url;

	/*intro*/
	private String intor;
	
	/*图片是否已经下载*/
	private boolean bitmapLoaded;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIntor() {
		return intor;
	}

	public void setIntor(String intor) {
		this.intor = intor;
	}
	
	/*取图片的url字段的key值*/
	public String parserUrl = "url";
	
	/*取图片的intro字段的key值*/
	public String parserIntro = "intor";

	/**
	 * Starts false and changes only through setBitmapLoaded; nothing in this class loads the
	 * image.
	 */
	public boolean isBitmapLoaded() {
		return bitmapLoaded;
	}

	public void setBitmapLoaded(boolean bitmapLoaded) {
		this.bitmapLoaded = bitmapLoaded;
	}
}
