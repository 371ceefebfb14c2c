/*
 * Resolves the download details for one magazine id, all during construction. The constructor
 * first tries a cached XML file named after the id, and only when that fails, or when ignoreCache
 * is set, it asks the server through YoucanClient. Each path parses the XML with
 * DownloadContentHandler and, on success, copies the same eight fields: url, size, realSize,
 * brandId, caption, period, img and the VX2 flag. On a failed parse, url is set to null and
 * err_msg is set, so callers check getDownloadUrl and getErrMsg after building the object. Because
 * the server call runs inside the constructor, construction blocks the calling thread until the
 * request finishes.
 */
package viva.reader.adapter;

import java.io.File;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.DownloadContentHandler;
import viva.reader.net.YoucanClient;
import viva.reader.system.CacheManager;
import viva.util.Log;

public class DownloadHelper {
	private static final String TAG = DownloadHelper.class.getSimpleName();

	private String vmagid;
	private String url;
	private String err_msg;
	private long size;
	/**
	 * Filled from the handler's getRealSize(), kept alongside size as a separate figure.
	 */
	private long realSize;
	private String caption;//杂志标题
	private String period;//杂志期数
	private String img;//杂志封面url
	private String brandId;
	private boolean isMagazineVX2;
	
	public boolean isMagazineVX2() {
		return isMagazineVX2;
	}

	public void setMagazineVX2(boolean isMagazineVX2) {
		this.isMagazineVX2 = isMagazineVX2;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public long getRealSize() {
		return realSize;
	}

	public void setRealSize(long realSize) {
		this.realSize = realSize;
	}

	public DownloadHelper(String vmagid) {
		this(vmagid, false);
	}

	public DownloadHelper(String vmagid, boolean ignoreCache) {
		this.vmagid = vmagid;
		// Because of short-circuit evaluation, ignoreCache true skips reading the cache entirely
		// and goes straight to the server.
		if (ignoreCache || !getZineDetailFromCache()) {//忽略缓存  或者 获取缓存失败（）
			getDownloadInfoFromServer();
		}
	}

	public DownloadHelper(String vmagid, boolean ignoreCache, String topicId, String blockId, String source) {
		this.vmagid = vmagid;
		if (ignoreCache || !getZineDetailFromCache()) {
			// Same cache-then-server order, but the server request also carries the topic, block
			// and source values.
			getDownloadInfoFromServer(topicId, blockId, source);
		}
	}

	public String getDownloadUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	public String getErrMsg() {
		return err_msg;
	}

	public boolean getZineDetailFromCache() {

		// A null result means no cache file exists; the method then returns false without touching
		// url or err_msg.
		File xml = CacheManager.getCacheFile(getMagUrlFileFromId(this.vmagid));

		if (xml != null) {
			try {

				DownloadContentHandler downloadHandler = (DownloadContentHandler) CommonUtils
						.parseXml(xml, DownloadContentHandler.class);
				

				// A handler that parses but reports no success is handled like a parse exception:
				// the code falls through to the error state below.
				if (downloadHandler != null && downloadHandler.isSuccess()) {
					this.url = downloadHandler.getDownloadURL();
					this.size = downloadHandler.getSize();
					this.realSize = downloadHandler.getRealSize();
					this.brandId = downloadHandler.getBrandId();
					this.caption = downloadHandler.getCaption();
					this.period = downloadHandler.getPeriod();
					this.img = downloadHandler.getImg();
					this.isMagazineVX2 = downloadHandler.isMagazineVx2();
					return true;
				}
			} catch (Exception e) {
				//do nothing
			}
			

			// xml data illegal, the caller gets it from server then
			this.url = null;
			// This message is only set when a file existed but could not be used; a server success
			// afterwards still leaves it in place.
			this.err_msg = "未获得杂志下载信息";
		}

		return false;
	}

	public boolean getDownloadInfoFromServer() {
		// get detail xml by vmagid
		String xml = null;
		try {
			xml = YoucanClient.getDownloadInfo(this.vmagid);
		} catch (Exception e) {
			// On a network exception xml stays null, so the method returns false with url and
			// err_msg left unchanged.
			Log.e(TAG, "[getDownloadInfoFromServer]", e);
		}
		if (xml != null) {
			try {
				DownloadContentHandler downloadHandler = CommonUtils
						.parseXml(xml, DownloadContentHandler.class);

				if (downloadHandler != null && downloadHandler.isSuccess()) {
					this.url = downloadHandler.getDownloadURL();
					this.size = downloadHandler.getSize();
					this.realSize = downloadHandler.getRealSize();
					this.brandId = downloadHandler.getBrandId();
					this.caption = downloadHandler.getCaption();
					this.period = downloadHandler.getPeriod();
					this.img = downloadHandler.getImg();
					this.isMagazineVX2 = downloadHandler.isMagazineVx2();
					
					return true;
				}
			} catch (Exception e) {
			}

			// xml data illegal
			this.url = null;
			// Reached when the server answered but the reply failed to parse or reported failure.
			this.err_msg = "未获得杂志下载信息";
		}

		return false;
	}

	public boolean getDownloadInfoFromServer(String topicId, String blockId, String source) {
		// get detail xml by vmagid

		String xml = null;
		try {
			xml = YoucanClient.getDownloadInfo(this.vmagid, topicId, blockId, source);
		} catch (Exception e) {
			Log.e(TAG, "[getDownloadInfoFromServer]", e);
		}
		if (xml != null) {
			try {
				DownloadContentHandler downloadHandler = CommonUtils
						.parseXml(xml, DownloadContentHandler.class);


				if (downloadHandler != null && downloadHandler.isSuccess()) {
					this.url = downloadHandler.getDownloadURL();
					this.size = downloadHandler.getSize();
					this.realSize = downloadHandler.getRealSize();
					this.brandId = downloadHandler.getBrandId();
					this.caption = downloadHandler.getCaption();
					this.period = downloadHandler.getPeriod();
					this.img = downloadHandler.getImg();
					this.isMagazineVX2 = downloadHandler.isMagazineVx2();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			// xml data illegal
			this.url = null;
			this.err_msg = "未获得杂志下载信息";
		}
		return false;
	}

	private String getMagUrlFileFromId(String vmagid) {
		// For example, vmagid "123" gives "mag_url_123.xml", the name that
		// CacheManager.getCacheFile looks up.
		String filename = "mag_url_" + vmagid
				+ ".xml";
		return filename;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("vmagid=").append(this.vmagid).append("; ");
		sb.append("url=").append(this.url).append("; ");
		// Only the id, url and error are printed, which is enough to tell whether the lookup
		// worked.
		sb.append("err_msg=").append(this.err_msg).append(". ");

		return sb.toString();
	}
}
