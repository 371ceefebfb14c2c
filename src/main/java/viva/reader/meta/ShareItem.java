/*
 * Serializable bean used for every kind of login-block item, so each kind fills only the string
 * fields it needs and leaves the rest null. Its accessors store and return values without checks.
 */
package viva.reader.meta;

import java.io.Serializable;

/**
 * One item of a login block (share account, channel tab, config entry or update prompt).
 */
public class ShareItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String key;
	private String name;
	private String img;
	private String url;
	/**
	 * seq is a string; comparing it as text puts "10" before "9".
	 */
	private String seq;
	private String type;
	private String topicType;
	/**
	 * Each item carries its own version, separate from the version of its ShareInfo block.
	 */
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTopicType() {
		return topicType;
	}

	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
