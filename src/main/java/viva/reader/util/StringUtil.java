/*
 * Static string helpers: an empty check, a byte-count formatter, a digit token taken from the
 * current time, and a date in year年month月day日 form.
 */
package viva.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	/**
	 * 判断一个字符串是否为空
	 * 
	 * @param str
	 * @return true, 字符串为空; false , 字符串不为空
	 */
	public static boolean isEmpty(String str) {
		return (str == null) || str.equals("");
	}

	public static String parseFileSize(long size) {
		String sizeStr = "";
		// Each branch divides by 1024 once more and keeps that unit while the result is under
		// 2048, using integer division. For example, 5000 gives 5000/1024 = 4, so "4KB", while
		// 2047 stays "2047B". Sizes of 2048 GB or more match no branch and return an empty string.
		if (size < 2048) {
			sizeStr = size + "B";
		} else if (size / 1024 < 2048) {
			size = size / 1024;
			sizeStr = size + "KB";
		} else if (size / 1024 / 1024 < 2048) {
			size = size / 1024 / 1024;
			sizeStr = size + "MB";
		} else if (size / 1024 / 1024 / 1024 < 2048) {
			size = size / 1024 / 1024 / 1024;
			sizeStr = size + "GB";
		}
		return sizeStr;
	}
	
	public static String getToken(){
		// The token is the last eight decimal digits of the epoch seconds, lowest digit first. For
		// example, 1234567890 yields "09876543".
		int beginTime =(int)(System.currentTimeMillis() / 1000L);
		int start = beginTime;
		StringBuilder timeStr = new StringBuilder();
		int odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		start = start / 10;
		odd = start % 10;
		timeStr.append(odd);
		String token = timeStr.toString();
		return token;
	}
	

	public static String dateFormat(long value){
		SimpleDateFormat dateformat= new SimpleDateFormat("yyyy年MM月dd日");
		Date date=new Date(value);
		return dateformat.format(date);
	}
}
