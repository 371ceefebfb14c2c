/*
 * Serializable bean for one message, with plain getters and setters that do no checking or
 * conversion.
 */
package viva.reader.meta;

import java.io.Serializable;

/**
 * One message of the message centre or of a brand; action and url follow TopicItem's action codes.
 */
public class MessageItem implements Serializable {

	/**
	 * Fixed so that serialized messages stay readable while field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String action;
	private String url;
	private String type;
	private String pictureurl;
	private String messageContent;
	/**
	 * Month and day are held as separate strings beside the numeric timestamp; nothing here keeps
	 * them consistent with it.
	 */
	private String mMonth;
	private String mDay;
	/**
	 * Defaults to 0 until it is set.
	 */
	private long timestamp;
	/**
	 * Public, so it can be set directly or through setRead; both touch the same flag.
	 */
	public boolean isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	/**
	 * The accessor names keep the field's m prefix, as in getmMonth and getmDay.
	 */
	public String getmMonth() {
		return mMonth;
	}

	public void setmMonth(String mMonth) {
		this.mMonth = mMonth;
	}

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
