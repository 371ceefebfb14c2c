/*
 * Bean for one recommended app; every field is a string that stays null until its setter is
 * called.
 */
package viva.reader.meta;

/**
 * One recommended application of the app-recommend list.
 */
public class RecommendSoftItem {

	private String id;
	private String name;
	private String icon;
	private String url;
	/**
	 * seq is text, so sorting by it compares characters: "10" comes before "9".
	 */
	private String seq;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
