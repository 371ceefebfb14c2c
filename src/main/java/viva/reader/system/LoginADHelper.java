/*
 * Holds a context and offers two working checks for a login ad screen. The first tells whether the
 * image for a URL is already cached, keyed by the URL's MD5 hash. The second tells whether there
 * is an active network whose preferred APN has a readable user value that does not start with one
 * of four listed prefixes.
 */
package viva.reader.system;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import java.io.File;

import viva.android.ad.AdInfo;
import viva.util.MD5;

public class LoginADHelper {

	private Context mContext;
	private float scaleWidth;
	private float scaleHeight;

	private FrameLayout parent;
	
	public LoginADHelper(Context mContext){
		this.mContext = mContext;
	}
	
	public void ConstructLayout(){
		
	}
	
	public void getDataFromServer(){
		
	}
	
	private boolean saveADBitmap(){
		boolean flag = false;
		
		return flag;
	}
	
	/**
	 * 缓存目录中是否已有该地址对应的图片
	 * 
	 * @param url
	 * @return
	 */
	public boolean isCacheBitmap(String url){
		boolean isexistflag = false;
		// The file name is the MD5 hash of the URL appended directly to the cache directory
		// string, so the same URL always maps to the same file path.
		String filename = MD5.md5(url);
		File file = new File(ProductConfiguration.getCacheDirectoryPath() + filename);
		if (file.exists()) {
			isexistflag = true;
		}
		return isexistflag;
	}
	
	public void initFrameLayout(AdInfo adInfo){

	}
	
	private void cacheADBitmap(AdInfo info){
		
	}
	
	/**
	 * 有网络连接且系统默认APN的user不是cmwap/ctwap/cmnet/ctnet时返回true
	 * 
	 * @param context
	 * @return
	 */
	public boolean WIFI3GNET(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, so the method skips the APN query and returns
		// false.
		NetworkInfo info = cm.getActiveNetworkInfo();

		boolean flag = false;
		if (info != null) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						ProductConfiguration.PREFERRED_APN_URI, null, null,
						null, null);
				// With no cursor or no rows, the method returns false; the finally block still
				// closes any cursor that was opened.
				if (null == c || c.getCount() < 1) {
					return false;
				}

				c.moveToFirst();
				// Only the first row's "user" column is read; a null user also counts as not
				// usable.
				String user = c.getString(c.getColumnIndex("user"));
				if (null == user) {
					return false;
				} else if (user.startsWith("cmwap") || user.startsWith("ctwap")
						|| user.startsWith("cmnet") || user.startsWith("ctnet")) {
					return false;
				}

				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				// If the query or a column read throws, the exception is only printed and the
				// method still returns true, because the active-network check already passed.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			flag = true;
		}
		return flag;
	}
}
