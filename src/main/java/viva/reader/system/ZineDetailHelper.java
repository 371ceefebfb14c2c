/*
 * Fetches one magazine's detail XML from the server as soon as it is constructed, and fills this
 * object's fields from the parsed result. Type 1 uses the XK request and XK handler, and any other
 * type uses the general ones. Only the general path also fills the pre-recommend list. The
 * magazine and its related list can also be written to a cache file named from vmagid with Java
 * serialization, or read back from it. The save and the load must write and read the two objects
 * in the same order.
 */
package viva.reader.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.XKDetailContentHandler;
import viva.reader.contenthandler.ZineDetailContentHandler;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.util.CacheObjectInputStream;
import viva.util.Log;

public class ZineDetailHelper {
	private static final String TAG = ZineDetailHelper.class.getSimpleName();
	private String vmagid;
	private String pid;
	private int position;
	private String topicId;
	private String blockId;
	private String source;
	private ZineInfo zine;
	private List<ZineInfo> relativeZineList;
	private List<ZineInfo> pre_recommentList;

	public List<ZineInfo> getPre_recommentList() {
		return pre_recommentList;
	}

	public void setPre_recommentList(List<ZineInfo> pre_recommentList) {
		this.pre_recommentList = pre_recommentList;
	}

	private String categoryName;
	private String relativeName;

	public ZineDetailHelper(String vmagid, String pid, int position, int type) {
		this(vmagid, pid, position, false, type);
	}
	
	/**
	 * Topic, block and source are kept only so that they can be passed on to the server request
	 * made at the end of this constructor.
	 */
	public ZineDetailHelper(String vmagid, String pid, int position, String topicId, String blockId, String source, int type) {
		this.vmagid = vmagid;
		this.pid = pid;
		this.position = position;
		this.topicId = topicId;
		this.blockId = blockId;
		this.source = source;
		// The network call runs on the calling thread and its boolean result is dropped, so
		// callers learn of failure by getZineInfo() returning null.
		getZineDetailFromServer(type);
	}

	/**
	 * topicId, blockId and source are never set here, so the request sends them as null.
	 */
	public ZineDetailHelper(String vmagid, String pid, int position, boolean ignoreCache, int type) {
		this.vmagid = vmagid;
		this.pid = pid;
		this.position = position;
		getZineDetailFromServer(type);
	}

	public ZineInfo getZineInfo() {
		return zine;
	}

	public List<ZineInfo> getRelativeZineList() {
		return relativeZineList;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Writes the magazine first and the related list second, which is the exact order
	 * getZineDetailFromCache reads them back in.
	 */
	private void save() {
		File zinefile = CacheManager.getFileInCache(getFileNameFromId(vmagid));
		try {
			if (!zinefile.exists())
				zinefile.createNewFile();
			// Opening the stream truncates any earlier cache content, so a failed write leaves a
			// partial file that the loader will reject.
			FileOutputStream fos = new FileOutputStream(zinefile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(zine);
			oos.writeObject(relativeZineList);
			oos.close();
		} catch (Exception e) {
			Log.e(TAG, "[save]", e);
		}
	}

	/**
	 * Returns true only when both objects deserialize and cast. A corrupt, missing or mismatched
	 * file yields false, though zine may already hold the first object if only the second read
	 * failed.
	 */
	public boolean getZineDetailFromCache() {
		File zinefile = CacheManager.getCacheFile(getFileNameFromId(vmagid));

		if (zinefile != null) {

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(zinefile);
				ObjectInputStream ois = new CacheObjectInputStream(fis);
				zine = (ZineInfo) ois.readObject();
				relativeZineList = (List<ZineInfo>) ois.readObject();
				ois.close();
				return true;
			} catch (Exception e) {
				Log.e(TAG, "[getZineDetailFromCache]", e);
				// invalid cache data
			} finally {
				// Closes the raw stream in every case, including when the object stream was never
				// created because its header read threw.
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						Log.e(TAG, "[getZineDetailFromCache]", e);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the chosen handler produced a non-null ZineInfo. On any failure the
	 * existing fields are left as they were.
	 */
	public boolean getZineDetailFromServer(int type) {
		String xml = null;
		try {
			if(type == 1){
				xml = YoucanClient.getXKMagDetailInfo(vmagid, pid, position, topicId, blockId, source);
			}else{
				xml = YoucanClient.getMagDetailInfo(vmagid, pid, position, topicId, blockId, source);			
			}
		} catch (Exception e) {
			Log.e(TAG, "[getHomePageFromServer]", e);
		}

		// A request exception is logged above and leaves xml null, so control falls through to
		// return false.
		if (xml != null) {
			Log.d("--------------","xk================handler=="+(xml==null));
			try {
				// The XK branch does not touch pre_recommentList, so it keeps its earlier value,
				// which is null for a new helper.
				if(type == 1){
					XKDetailContentHandler handl = CommonUtils.parseXml(xml, XKDetailContentHandler.class);
					if (handl != null && handl.getZineInfo() != null) {
						zine = handl.getZineInfo();
						relativeZineList = handl.getRelativeZineList();
						categoryName = handl.getCategoryName();
						relativeName = handl.getRelativeName();
						return true;
					}else{
						return false;
					}
				}else{
					ZineDetailContentHandler handler = CommonUtils.parseXml(xml, ZineDetailContentHandler.class);
					
					if (handler != null && handler.getZineInfo() != null) {
						zine = handler.getZineInfo();
						relativeZineList = handler.getRelativeZineList();
						categoryName = handler.getCategoryName();
						relativeName = handler.getRelativeName();
						pre_recommentList = handler.getPre_recommentList();
						return true;
					}
				}
			} catch (Exception e) {
				// Parse errors are only printed, and the method still returns false.
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * For example, vmagid "123" gives "mag_123", and a null id gives "mag_null".
	 */
	private String getFileNameFromId(String vmagid) {
		String filename = "mag_" + vmagid;
		return filename;
	}

	public String getRelativeName() {
		return relativeName;
	}
}
