/*
 * Fetches a byte range of a remote magazine file with one HTTP GET per call. The client comes from
 * NetProxy on first use and is kept for later calls. Any status other than 206, a missing body, a
 * body of the wrong length or an exception gives null.
 */
package viva.android.vmag;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import viva.reader.net.NetProxy;
import viva.util.Log;

/**
 * Reads a magazine file on a server: one ranged GET per read, answered by 206 Partial Content.
 */
public class HttpVMagReader implements VMagReader {

	private static final String TAG = HttpVMagReader.class.getSimpleName();

	private String mUrl;
	private HttpClient mClient;

	public HttpVMagReader(String url) {
		mUrl = url;
	}

	/**
	 * Synchronized so the shared client is created once and used by one request at a time.
	 */
	@Override
	public synchronized byte[] getBytes(int offset, int length) {
		if (offset < 0 || length < 0) {
			return null;
		}
		// A zero length is answered without a request, since the inclusive range end would fall
		// below its start.
		if (length == 0) {
			return new byte[0];
		}
		try {
			if (mClient == null) {
				mClient = NetProxy.getHttpClient();
			}
			HttpGet request = new HttpGet(mUrl);
			// The end of an HTTP range is inclusive, so offset 100 with length 10 asks for
			// bytes=100-109; the long cast keeps the end from wrapping.
			request.setHeader("Range", "bytes=" + offset + "-" + ((long) offset + length - 1));
			HttpResponse response = mClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			byte[] buf = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
			if (code != HttpStatus.SC_PARTIAL_CONTENT || buf == null || buf.length != length) {
				Log.e(TAG, "range " + offset + "+" + length + " of " + mUrl + " fail: " + code);
				return null;
			}
			return buf;
		} catch (Exception e) {
			Log.e(TAG, "range " + offset + "+" + length + " of " + mUrl + " fail: " + e);
			return null;
		}
	}
}
