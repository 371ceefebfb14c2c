/*
 * Holds the string keys that screens share when passing magazine, category, article and page
 * values through Android Bundles or Intent extras.
 */
package viva.reader.common;

public class BundleFlags {
	public static final String ZINEINFO = "zineInfo"; 
	public static final String VMAGID = "vmagid"; 
	public static final String CATEGORYITEM = "categoryItem";
	public static final String CATEGORYLIST = "categoryList";
	public static final String INTOTYPE = "intoType";
	public static final String ARTICLEID = "articleId";
	public static final String CURRENTPAGE = "currentPage";
}
