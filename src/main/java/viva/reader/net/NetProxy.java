/*
 * Builds HTTP connections and Apache HTTP clients that go through a proxy when the active network
 * is mobile. The proxy is looked up in a fixed order: the system default proxy, then the JVM
 * http.proxyHost/http.proxyPort properties, and then a fixed gateway if the cached access point
 * name is one of three WAP names. The access point name is read once from the telephony
 * preferred-APN provider and cached in a static field. The static context must be assigned before
 * any public method is called, since every lookup goes through it.
 */
package viva.reader.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import viva.util.Log;

public class NetProxy {
	private static final String TAG = NetProxy.class.getSimpleName();
	/**
	 * Cached access point name: null means not yet known, "wifi" means the provider returned no
	 * cursor, "none" means the query threw. Any other value is the provider's apn column.
	 */
	private static String sAPN = null;
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Must be set by the app before use. When it is null, each method's catch block takes over:
	 * the APN becomes "none", getConnection connects directly, and getHttpClient adds no proxy.
	 */
	public static Context context;
	/**
	 * 设置APN
	 */
	private static void setAPNType() {
		try {
			// Column 1 of the projection is "apn", which is what is cached below.
			ContentResolver resolver = context.getContentResolver();
			Cursor cr = resolver.query(PREFERRED_APN_URI, new String[] { "_id", "apn", "type" }, null, null, null);
			if(cr == null){
				sAPN = "wifi";
			}else{
				cr.moveToFirst();
				// 当前没有使用的APN
				if (cr.isAfterLast()) {
					// Left null so that the next proxy lookup queries the provider again. Values
					// that are not null are never re-read.
					sAPN = null;
					cr.close();
				} else {
					// 其他接入点的信息(NET/CMWAP)
					sAPN = cr.getString(1);
					if (cr != null) {
						cr.close();
					}
				}
			}
		} catch (Exception ex) {
			sAPN = "none";
			Log.d(TAG, "====" + ex.getMessage());
		}
	}
	
	/**
	 * Returns the cached value without querying, so it stays null until a proxy lookup has run.
	 */
	public static String getAPN(){
		return sAPN;
	}
	
	/**
	 * 获取到网络的Proxy
	 * @return
	 */
	private static HttpHost getHttpProxyHost()
	{
		// Mirrors getHttpProxy step for step but returns the Apache HttpHost form used by
		// getHttpClient.
		if(sAPN==null) setAPNType();

		try
		{
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();
			
			if (proxyHost == null)
			{
				proxyHost = System.getProperty("http.proxyHost");
				String property = System.getProperty("http.proxyPort");

				// With no property set, the port defaults to 80. A port property that is not
				// numeric throws NumberFormatException, which is caught, and the method returns
				// null.
				proxyPort = (property == null) ? 80 : Integer.parseInt(property);
			}
			// Port -1 is what the platform reports when it has no default port. Example: host "p"
			// from the system with port -1 gives p:80.
			if (proxyPort == -1)
				proxyPort = 80;

			// if usingNETWorkProvider then must setup a proxy
			if (proxyHost != null)
				return new HttpHost(proxyHost, proxyPort);
			//使用APN代理
			if (sAPN != null && (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap") || sAPN.equalsIgnoreCase("3gwap")))
			{
				proxyHost = "10.0.0.172";
				proxyPort = 80;
				return new HttpHost(proxyHost, proxyPort);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Null means connect directly. Both a WAP-free setup and any exception end here.
		return null;
	}
	/**
	 * 获取去网络代理
	 * @return
	 */
	private static Proxy getHttpProxy()
	{
		// Same lookup order as getHttpProxyHost, but builds a java.net.Proxy for
		// HttpURLConnection.
		if (sAPN == null) setAPNType();

		try
		{
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();
			
			if (proxyHost == null)
			{
				proxyHost = System.getProperty("http.proxyHost");
				String property = System.getProperty("http.proxyPort");
				proxyPort = (property == null) ? 80 : Integer.parseInt(property);
			}
			if (proxyPort == -1) proxyPort = 80;

			// if usingNETWorkProvider then must setup a proxy
			if (proxyHost != null)
				return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			//使用APN代理
			if (sAPN != null && (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap") || sAPN.equalsIgnoreCase("3gwap")))
			{
				proxyHost = "10.0.0.172";
				proxyPort = 80;
				return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 新接口，提供网络的Connection。由于部分手机产品需要设置代理，因此，所有网络通信不应当直接调用Url的InputStream,
	 * 而需要调用本类的方法来实现。目前暂未处理发送Post的情况。
	 * 
	 * @param url
	 *            String类型的连接Url
	 * @param connTimeout 连接超时
	 * @param readTimeout 读取超时
	 * @return HttpURLConnection
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static HttpURLConnection getConnection(String url, int connTimeout, int readTimeout) throws MalformedURLException, IOException {
		URL lUrl = new URL(url);
		HttpURLConnection conn = null;
		try {
			// With no active network, getActiveNetworkInfo gives null and getType throws. The
			// catch below then opens a direct connection.
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo aNet = conMgr.getActiveNetworkInfo();
			// Only mobile networks use a proxy. Wi-Fi and other types always connect directly.
			if (aNet.getType() == ConnectivityManager.TYPE_MOBILE) {
				Proxy proxy = getHttpProxy();

				if (proxy != null) {
					conn = (HttpURLConnection) lUrl.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) lUrl.openConnection();
				}
			} else
				conn = (HttpURLConnection) lUrl.openConnection();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// Falls back to a direct connection after any failure in the proxy path. A malformed
			// url has already thrown at the URL constructor, before this try block.
			conn = (HttpURLConnection) lUrl.openConnection();
		}
		if (conn != null) {
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connTimeout);
			// Every connection made here is a GET with input enabled. There is no output or body
			// setup.
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.addRequestProperty("User-Agent", "VIVAMAG/269013000720 Platform/AndroidV1.5 Screen/320x240 Profile/MIDP-2.0 Configuration/CLDC-1.0");
		}
		return conn;
	}

	/**
	 * 提供网络的Connection。由于部分手机产品需要设置代理，因此，所有网络通信不应当直接调用Url的InputStream;
	 * 本方法通过对网络类型判断，决定是否代码，以使得连接能够成功。
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static HttpURLConnection getImageConnection(String url) throws MalformedURLException, IOException {
		// Uses 10-second connect and read timeouts.
		return getConnection(url, 10000, 10000);
	}
	/**
	 * 获取得到网络的Client
	 * @param timeOut
	 * @return
	 */
	public static DefaultHttpClient getHttpClient(int timeOut) {
		// The same timeout value applies to both connecting and socket reads.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams, timeOut);
		// getPhoneInfo returns null until a PhoneHelper has been constructed, and in that case the
		// fixed agent string below is used.
		String ua = PhoneHelper.getPhoneInfo();
		if(ua!=null){
			HttpProtocolParams.setUserAgent(httpParams, ua);
		}else{
			HttpProtocolParams.setUserAgent(httpParams, "VIVAMAG/269013000720 Platform/AndroidV1.5 Screen/320x240 Profile/MIDP-2.0 Configuration/CLDC-1.0");
		}
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			int netType = -1;
			NetworkInfo aNet = cm.getActiveNetworkInfo();
			// netType stays -1 with no active network, so no proxy is set.
			if (aNet != null) netType = aNet.getType();

			if (netType == ConnectivityManager.TYPE_MOBILE) {
				HttpHost proxy = getHttpProxyHost();
				if (proxy != null) {
					// This is the Apache client's default-proxy route parameter. It sends every
					// request from this client through the host.
					httpclient.getParams().setParameter("http.route.default-proxy", proxy);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "" + ex);
		}
		return httpclient;
	}
	/**
	 * 获得HttpClient对象,客户端超时时间是30000ms
	 * 
	 * @return DefaultHttpClient
	 */
	public static DefaultHttpClient getHttpClient() {
		// Uses a 30-second timeout for both connecting and reading.
		return getHttpClient(30000);
	}
}
