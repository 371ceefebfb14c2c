/*
 * Serializable data holder for one item entry: public string fields for a magazine image, title,
 * content, sequence, date, link and target ids, an int page index, and a type code whose named
 * values are the four TYPE_ string constants. Getters cover most fields; the fields can also be
 * set directly.
 */
package viva.reader.meta;

import java.io.Serializable;

public class Article implements Serializable {
	private static final long serialVersionUID = -7296216248280542295L;
	/**
	 * 0:整刊 1：文章 2：内部链接 3：外部链接
	 */
	
	/**
	 * 跳整刊
	 */
	public static String TYPE_WHOLE_MAG = "0";
	/**
	 * 跳文章
	 */
	public static String TYPE_ARTICLE = "1";
	/**
	 * 跳内部链接
	 */
	public static String TYPE_INTERNAL_URL = "2";
	/**
	 * 跳外部链接
	 */
	public static String TYPE_EXTERNAL_URL = "3";

	// array item id
	public String id;
	
	public String magImage;
	
	public String magTitle;
	
	public String magContent;
	
	public String seq;
	
	public String date;
	
	public String magUrl;
	
	/**
	 * type holds one of the TYPE_ codes as a String, so compare it with equals; == would only test
	 * identity.
	 */
	public String type;
	public String magId;
	public String articleId;
	
	public int pageIndex;
	
	public String getId() {
		return id;
	}

	public String getMagImage() {
		return magImage;
	}

	public String getMagTitle() {
		return magTitle;
	}

	public String getMagContent() {
		return magContent;
	}

	public String getSeq() {
		return seq;
	}

	public String getDate() {
		return date;
	}

	public String getMagUrl() {
		return magUrl;
	}



	public String getArticleId() {
		return articleId;
	}
	
	public String getMagId() {
		return magId;
	}
}
