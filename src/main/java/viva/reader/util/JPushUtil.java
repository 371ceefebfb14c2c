package viva.reader.util;

import java.util.regex.Pattern;

import android.content.Context;

import viva.android.util.NetworkUtil;

/**
 * Checks for the push tags: network state and the tag format the push service accepts.
 */
public class JPushUtil {

	// Letters, digits, '_', Chinese characters and @!#$&*+=.| ; at most 40 bytes in UTF-8.
	private static final Pattern TAG_PATTERN = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isConnected(Context context) {
		return NetworkUtil.isNetConnected(context);
	}

	public static boolean isValidTagAndAlias(String s) {
		if (s == null || !TAG_PATTERN.matcher(s).matches()) {
			return false;
		}
		try {
			return s.getBytes("UTF-8").length <= 40;
		} catch (java.io.UnsupportedEncodingException e) {
			return false;
		}
	}
}
