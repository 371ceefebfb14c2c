/*
 * Serializable record for one issue, used both for server listings and for the downloaded shelf.
 * Most fields are public and read directly; only some have accessors. compareTo orders by
 * date_of_download alone, newest first, so issues downloaded at the same moment compare as equal.
 */
package viva.reader.meta;

import java.io.Serializable;

/**
 * One magazine issue as the server lists it, also kept for the local shelf.
 * Natural order: most recently downloaded first.
 */
public class ZineInfo implements Serializable, Comparable<ZineInfo> {

	private static final long serialVersionUID = 1L;

	public String vmagid;
	public String img;
	public String bimg;
	public String mimg;
	public String brandname;
	public String brandid;
	public String caption;
	public String discaption;
	public String size;
	public String period;
	public String date;
	public String nodePeriod;
	public String collect;
	public String desc;
	public String url;
	public String articleid;
	public String articlename;
	public String pv;
	public String localUrl;
	public float level;
	public float articlestars;
	public int visitedCount;
	/** 0 plain, 1 XK ("cool"), 2 vx2 */
	public int magazineType;
	public boolean saveSdcard;
	/**
	 * compareTo uses this; when left at 0 it sorts after any positive download time.
	 */
	public long date_of_download;
	public long date_of_last_read;

	/**
	 * A numeric size, kept apart from the size string, which is text as received.
	 */
	private long realSize;
	private String downloads;
	private String channelName;
	private String brandPeriod;

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBimg() {
		return bimg;
	}

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getDesc() {
		return desc;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The only setter for localUrl; readers use the public field.
	 */
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public int getMagazineType() {
		return magazineType;
	}

	public void setMagazineType(int magazineType) {
		this.magazineType = magazineType;
	}

	public long getRealSize() {
		return realSize;
	}

	public void setRealSize(long realSize) {
		this.realSize = realSize;
	}

	public String getDownloads() {
		return downloads;
	}

	public void setDownloads(String downloads) {
		this.downloads = downloads;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setBrandPeriod(String brandPeriod) {
		this.brandPeriod = brandPeriod;
	}

	@Override
	public int compareTo(ZineInfo another) {
		// Compares rather than subtracts, so a large gap between two long times cannot overflow an
		// int result.
		if (date_of_download == another.date_of_download) {
			return 0;
		}
		// Example: downloads at 2000 and 1000 give -1, so the 2000 issue sorts first;
		// Collections.sort is stable, so equal times keep their earlier order.
		return date_of_download > another.date_of_download ? -1 : 1;
	}
}
