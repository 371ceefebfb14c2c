/*
 * Holds one download record as public fields, with getters and setters that only read or assign
 * them; being Serializable, a record can be written and read whole.
 */
package viva.util.download;

import java.io.Serializable;

/**
 * One row of the Download table. status: 100 running, 102 stopped, 103 finished, 104 error,
 * 105 started (waiting for the first bytes).
 */
public class Download implements Serializable {

	/**
	 * A fixed value keeps the stream version from being computed from the class shape, so adding a
	 * method does not by itself make earlier serialized records unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String url;
	public String destUri;
	public String title;
	public String brandId;
	public String brandName;
	public String coverUri;
	public String coverUrl;
	public String desc;
	public String period;
	/**
	 * downloadSize has no getter or setter and is reached only through its public field; percent
	 * is stored on its own and is not computed from the two sizes here.
	 */
	public long filesize;
	public long downloadSize;
	public long downloadTime;
	public long lastReadTime;
	public int magazineType;
	public int percent;
	/**
	 * A byte holds the status codes because 100 to 105 lie within its range of -128 to 127;
	 * setStatus accepts any byte without checking it against those codes.
	 */
	public byte status;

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

	public String getDestUri() {
		return destUri;
	}

	public void setDestUri(String destUri) {
		this.destUri = destUri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCoverUri() {
		return coverUri;
	}

	public void setCoverUri(String coverUri) {
		this.coverUri = coverUri;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public int getMagazineType() {
		return magazineType;
	}

	public void setMagazineType(int magazineType) {
		this.magazineType = magazineType;
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * No range check is made; any int is stored as given.
	 */
	public void setPercent(int percent) {
		this.percent = percent;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
