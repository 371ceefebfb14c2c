package viva.util;

import viva.reader.common.CommonUtils;

/**
 * MD5 of a string as 32 lowercase hex digits (file and cache names).
 */
public class MD5 {

	public static String md5(String s) {
		return CommonUtils.md5(s);
	}
}
