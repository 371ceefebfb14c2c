/*
 * Bean holding the server's update offer as raw strings; comparing the version with the installed
 * one and acting on the url are left to callers.
 */
package viva.reader.meta;

/**
 * The newest app version the server offers.
 */
public class UpdateInfo {

	/**
	 * Kept as text, so this class implies no numeric order.
	 */
	private String version;
	private String url;
	private String desc;
	private String channelNumber;
	private String type;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
