package viva.util;

import java.io.UnsupportedEncodingException;

/**
 * Form-encodes a request parameter value in the given charset.
 */
public class URLEncoder {

	public static String encode(String s, String enc) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(s, enc);
	}
}
