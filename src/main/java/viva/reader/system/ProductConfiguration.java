/*
 * Holds process-wide static settings: three storage root paths, APN name constants, a shared
 * UserInfo and SMS login string, and app key fields. Every directory getter appends a fixed suffix
 * to one of those roots at call time. setStorageMedia points the roots at external storage or at
 * the app's internal data directory. checkSdCard then picks VMAG_ROOT_PATH from the mount state,
 * and initDirectoryPath creates the directory tree under the current roots. Results from the
 * getters therefore depend on whether those calls have already run.
 */
package viva.reader.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.app.VIVAApplication;
import viva.reader.meta.UserInfo;

/**
 * @Description 相关配置信息
 */
public class ProductConfiguration {

	private final static String product_name = "solnorix";

	// 360应用维度
	public static String CHANNEL_360 = "Z360A2480800100";
	public static final String CHANGDUANDROID = "ChangDuAndroid";

	// 3G网络模式
	public static final String CTNET = "ctnet";
	public static final String CTWAP = "ctwap";

	public static final String GNET_3 = "3gnet";
	public static final String CMNET = "cmnet";
	public static final String GWAP_3 = "3gwap";
	public static final String CMWAP = "cmwap";
	public static final String UNINET = "uninet";
	public static final String UNIWAP = "uniwap";

	static String VMAG_ROOT_PATH = "/sdcard/" + product_name + "/";
	static String SDCARD_ROOT_PATH =  "/sdcard/" + product_name + "/";
	static String DATA_ROOT_PATH =  "data/data/" +  product_name + ".reader/"+ product_name + "/";
	/**
	 * Computed once at class load from the initial VMAG_ROOT_PATH, so later root changes do not
	 * move it.
	 */
	static String NOMEDIA_FILE =  VMAG_ROOT_PATH + ".nomedia";

	public static String CURRENT_PROXY = "wifi";

	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	private static UserInfo user = new UserInfo();
	private static String smslogin = "";

	public static void setSmsLogin(String smsloading) {
		smslogin = smsloading;
	}

	public static String getSmsLogin() {
		return smslogin;
	}

	public static UserInfo getUserInfo() {
		return user;
	}
	
	public static void initPhoneDirectoryPath(Context context){
		initDirectoryPath(true);
	}
	
	/**
	 * External case: Environment.getExternalStorageDirectory() + "/solnorix/". Internal case:
	 * getDataDirectory() + "/data/<package>/solnorix/". Only the external branch creates
	 * directories. It does so before SDCARD_ROOT_PATH is updated, using the new VMAG_ROOT_PATH.
	 */
	public static void setStorageMedia(boolean saveInSdcard, Context context) {
		StringBuilder buffer = new StringBuilder();
		if (saveInSdcard) {
			buffer.append(Environment.getExternalStorageDirectory());
			buffer.append("/").append(product_name).append("/");
			VMAG_ROOT_PATH = buffer.toString();
			DATA_ROOT_PATH = buffer.toString();
			initPhoneDirectoryPath(context);
			SDCARD_ROOT_PATH = buffer.toString();
		} else {
			buffer.append(Environment.getDataDirectory());
			buffer.append("/data/"+context.getPackageName()+"/");
			buffer.append(product_name).append("/");
			VMAG_ROOT_PATH = buffer.toString();
			DATA_ROOT_PATH = buffer.toString();
			SDCARD_ROOT_PATH = buffer.toString();
		}
	}
	
	public static String getRootPath(){
		return VMAG_ROOT_PATH;
	}
	
	public static String getSDCardRootPath(){
		return SDCARD_ROOT_PATH;
	}
	
	public static String getPhoneRootPath(){
		return DATA_ROOT_PATH;
	}

	public static String getCacheDirectoryPath() {
		return VMAG_ROOT_PATH + "cache/";
	}
	
	public static String getSDCardCacheDirectoryPath(){
		return SDCARD_ROOT_PATH + "cache/";
	}
	
	public static String getPhoneCacheDirectoryPath(){
		return DATA_ROOT_PATH + "cache/";
	}
	
	/**
	 * Switches only VMAG_ROOT_PATH between the two other roots and leaves them unchanged.
	 */
	public static void checkSdCard() {
		if (!sdcardEnable()) {
			VMAG_ROOT_PATH = DATA_ROOT_PATH;
		} else {
			VMAG_ROOT_PATH = SDCARD_ROOT_PATH;
		}
	}
	
	/**
	 * Builds the internal-storage cache path directly from the context, independent of the current
	 * roots.
	 */
	public static String getMCacheDirectoryPath(Context context){
		StringBuilder buffer = new StringBuilder();
		buffer.append(Environment.getDataDirectory());
		buffer.append("/data/"+context.getPackageName()+"/");
		buffer.append(product_name).append("/");
		return buffer.toString() + "cache/";
	}
	
	public static String getDataCacheDirPath(){
		return DATA_ROOT_PATH + "magazine/cover/";
	}
	
	public static String getDatabasePath() {
		return DATA_ROOT_PATH + "db/";
	}
	
	public static String getCoverDirectoryPath() {
		return VMAG_ROOT_PATH + "magazine/cover/";
	}
	
	public static String getLocalCoverDirectoryPath() {
		return VMAG_ROOT_PATH + "magazine/local/";
	}
	
	public static String getPhoneMagazineDirectoryPath(){
		return DATA_ROOT_PATH + "magazine/download/";
	}
	
	public static String getMagazineDirectoryPath(){
		return VMAG_ROOT_PATH + "magazine/download/";
	}

	public static String getLocalZineDirectoryPath() {
		return VMAG_ROOT_PATH + "local_zines.sys";
	}
	
	public static String getTempDirectoryPath(){
		return VMAG_ROOT_PATH + "temp/";
	}
	
	public static String getPingBackDirPath() {
		return VMAG_ROOT_PATH + "ping-back/";
	}
	
	
	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
	 */
	public static boolean sdcardEnable() {
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Evaluated during static initialization, so the VIVAApplication instance must already exist
	 * when this class is first loaded.
	 */
	public static final String CURRENT_VERSION = VIVAApplication.getInstance().getAppVerison();
	public static final String APPID = "05";
	
	/** 以下是APPKEY和APPSECRET */
	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";
	
	
	/**
	 * The file name is the part of path from its last "/" up to its last ".". For example,
	 * ".../b/pic.jpg" yields "/pic". The path needs a "." after its last "/", otherwise substring
	 * throws. An existing file is not overwritten.
	 */
	public static void saveShareImage(String path,byte[] data){
		String file = ProductConfiguration.getCoverDirectoryPath()
				+ path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
		File cover = new File(file);
		if (!cover.exists()) {
			try {
				cover.createNewFile();
				FileOutputStream fos = new FileOutputStream(cover);
				try {
					fos.write(data, 0, data.length);
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Uses the same name derivation as saveShareImage. Decodes the stored file and re-encodes it
	 * as PNG. Returns null if the file is absent or not a decodable image.
	 */
	public static byte[] getShareBitmapFromFile(String path){
		String file = ProductConfiguration.getCoverDirectoryPath()
				+ path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
		File cover = new File(file);
		if (cover.exists()) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap bm = BitmapFactory.decodeFile(cover.getAbsolutePath());
			if (bm != null && os != null) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, os);
				return os.toByteArray();
			}
		}
		return null;
	}
	
	/**
	 * mkdir creates one level only, so parents are created before children: the root before temp,
	 * magazine and cache, and magazine before cover and download. If an earlier level fails, the
	 * later ones fail too.
	 */
	public static void initDirectoryPath(boolean saveInSdcard){
		File f1 = new File(VMAG_ROOT_PATH); // root
		if (!f1.exists())
			f1.mkdir();
		
		File f2 = new File(ProductConfiguration.getTempDirectoryPath());
		if(!f2.exists()){
			f2.mkdir();
		}
		File f3 = new File(VMAG_ROOT_PATH + "magazine/"); // magazine
		if (!f3.exists()) {
			f3.mkdir();
		}
		File f4 = new File(ProductConfiguration.getCacheDirectoryPath()); // cache
		if (!f4.exists()) {
			f4.mkdir();
		}
		File f5 = new File(ProductConfiguration.getCoverDirectoryPath()); // cover
		if (!f5.exists()) {
			f5.mkdir();
		}
		File f6 = new File(ProductConfiguration.getMagazineDirectoryPath()); // download
		if (!f6.exists()) {
			f6.mkdir();
		}

		// The data root is created only in the external case, where it equals the external root;
		// the database directory below it assumes it exists.
		if (saveInSdcard) {
			File f7 = new File(DATA_ROOT_PATH); // data root
			if (!f7.exists()) {
				f7.mkdir();
			}
		}
		
		File f8 = new File(ProductConfiguration.getDatabasePath()); //DB
		if (!f8.exists()) {
			f8.mkdir();
		}
		
		File f9 = new File(NOMEDIA_FILE);
		if(!f9.exists()){
			try {
				f9.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// ping-back
		File f10 = new File(getPingBackDirPath()); 
		if (!f10.exists()) {
			// mkdirs also creates any missing parents.
			f10.mkdirs();
		}
		
	}
}
