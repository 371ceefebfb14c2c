/*
 * App-wide constants: the charset for decoding text and the default web content font size.
 */
package viva.android.setting;

public class Setting {

	public static final String CHARSET = "utf-8";

	/**
	 * 增加全局的设置,默认字体大小的设置!
	 */
	public static final int WEB_CONTENT_DEFAULT_FONT_SIZE = 24;
}
