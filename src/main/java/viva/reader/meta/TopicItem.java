package viva.reader.meta;

import java.io.Serializable;

/**
 * One item of a topic block. action is the server's numeric action code (TYPE_*), url its argument.
 */
public class TopicItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** url: vmagid[:1-based page] */
	public static final int TYPE_OPEN_MAG = 0;
	/** url: http link opened in the browser */
	public static final int TYPE_OUT_LINK = 1;
	/** url: phone number */
	public static final int TYPE_TELEPHONE = 2;
	/** url: http link of a video */
	public static final int TYPE_VIDEO = 3;
	/** url: http link of an audio */
	public static final int TYPE_AUDIO = 4;
	/** url: http link opened in the app */
	public static final int TYPE_IN_LINK = 5;
	/** url: vmagid of an XK magazine */
	public static final int TYPE_OPEN_XK_DETAIL = 6;
	/** url: vmagid of an XK magazine to download */
	public static final int TYPE_DOWNLOAD_XK = 7;
	/** url: topic id */
	public static final int TYPE_TOPIC_LINK = 8;
	/** the item itself is the article (id, title, bigimg, desc) */
	public static final int TYPE_ARTICLE = 9;
	/** url: brandid[:...] */
	public static final int TYPE_OPEN_COVER_FLOW = 10;
	/** url: vote id */
	public static final int TYPE_VOTE_LINK = 12;

	public String id;
	public String action;
	public String title;
	public String subTitle;
	public String img;
	public String bigImg;
	public String mimg;
	public String url;
	public String color;
	public String ext;
	public String admonitor;
	public String desc;
	public String itemtype;
	public String bid;
	/** templet of the block the item is shown in */
	public int template;
	private String count = "0";
	private String recommendSign;

	public String getId() {
		return id;
	}

	public String getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getImg() {
		return img;
	}

	public String getBigImg() {
		return bigImg;
	}

	public String getMimg() {
		return mimg;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getItemtype() {
		return itemtype;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getRecommendSign() {
		return recommendSign;
	}

	public void setRecommendSign(String recommendSign) {
		this.recommendSign = recommendSign;
	}
}
