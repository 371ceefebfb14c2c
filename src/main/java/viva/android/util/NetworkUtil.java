/*
 * Checks connectivity and fetches URLs over HTTP using connections from NetProxy.getConnection.
 * downloadBitmap and downloadString follow one pattern: connect, read the body only on HTTP 200,
 * then close the stream and disconnect in finally. Non-200 responses and I/O errors give null,
 * while a malformed URL becomes a RuntimeException. readString collects the whole stream and
 * decodes it with Setting.CHARSET.
 */
package viva.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import viva.android.setting.Setting;
import viva.reader.net.NetProxy;
import viva.util.Log;

import solnorix.reader.R;

public class NetworkUtil {
	
	private static final String TAG = NetworkUtil.class.getSimpleName();
	
	/**
	 * A null active network info, as when no network is up, counts as disconnected.
	 */
	public static boolean isNetConnected(Context context) {
		
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		
		return info != null && info.isConnected();
	}
	
	/**
	 * Returns true when connected; otherwise it shows the network_disable toast and returns false,
	 * so callers can simply stop on false.
	 */
	public static boolean showToastIfNetDisable(Context context) {
		if (!NetworkUtil.isNetConnected(context)) {
			Toast.makeText(context, R.string.network_disable, Toast.LENGTH_SHORT).show();
			
			return false;
		}else {
			return true;
		}
	}
	
	public static Bitmap downloadBitmap(String urlStr, int timeoutConnection, int timoutRead) {
		if (urlStr == null) {
			throw new NullPointerException("url == null");
		}
		
		Bitmap ret = null;
		
		HttpURLConnection conn = null;
		InputStream is = null;
		
		try {
			conn = NetProxy.getConnection(urlStr, timeoutConnection, timoutRead);
			
			conn.connect();
			
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				
				// BitmapFactory.decodeStream returns null for data it cannot decode, so a null
				// result can also mean the body was not a readable image.
				ret = BitmapFactory.decodeStream(is);
			}
		}catch(MalformedURLException e) {
			// Malformed URLs are the only failures thrown to the caller; the original exception is
			// not attached as the cause.
			throw new RuntimeException("Malformed url");
		}catch(IOException e) {
			Log.d(TAG, e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				}catch(IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return ret;
	}
	
	public static String downloadString(String urlStr, int timeoutConnection, int timoutRead) {
		if (urlStr == null) {
			throw new NullPointerException("url == null");
		}
		
		String ret = null;
		
		HttpURLConnection conn = null;
		InputStream is = null;
		
		try {
			conn = NetProxy.getConnection(urlStr, timeoutConnection, timoutRead);
			
			conn.connect();
			
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				
				ret = readString(is);
			}
		}catch(MalformedURLException e) {
			throw new RuntimeException("Malformed url");
		}catch(IOException e) {
			Log.d(TAG, e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				}catch(IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return ret;
	}
	
	public static String readString(InputStream in){
		if(in == null){
			throw new NullPointerException("in == null");
		}
		
		// All bytes are gathered before decoding once, so multi-byte UTF-8 characters split across
		// reads stay intact. An IOException mid-read returns null rather than partial text, and
		// the stream is not closed here.
		BufferedInputStream bis = new BufferedInputStream(in);
		StringBuffer sBuffer = new StringBuffer();
		String ret = null;
		byte[] buffer = new byte[10240];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int hasRead = 0;
		
		try {
			while (true) {
				hasRead = bis.read(buffer);
				if (hasRead == -1) {
					break;
				}
				bos.write(buffer, 0, hasRead);
			}
			sBuffer.append(new String(bos.toByteArray(), Setting.CHARSET));
			ret = sBuffer.toString();
		}catch(IOException e) {
			//return null
		}
		
		return ret;
	}
}
