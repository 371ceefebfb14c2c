/*
 * Parses the meta.xml bytes of a vmag package with an XML pull parser. It collects the magazine
 * name and the page ids listed under MagazinePages, in document order. Ids under the catalog
 * article go to catalogPages and the rest go to pages. Repeated parser calls append to the same
 * lists, and a null array leaves them untouched.
 */
package viva.android.newmag;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.util.Log;

public class Meta {
	
	private static final String TAG = Meta.class.getSimpleName();

	private ArrayList<String> pages = new ArrayList<String>();
	private ArrayList<String> catalogPages = new ArrayList<String>();
	private String magName;
	
	public String getMagName() {
		return magName;
	}

	public void parser(byte[] meta) throws XmlPullParserException, IOException{
		if(meta!=null){
			String metaXml = new String(meta, "utf-8");
			Log.d(TAG, "vx2 meta xml:\n" + metaXml);
			XmlPullParser pullParser = Xml.newPullParser();
			InputStream is = new ByteArrayInputStream(meta);
			pullParser.setInput(is, "utf-8");
			int eventType = pullParser.getEventType();
			
			// page elements count only between the MagazinePages start and end tags, and this flag
			// tracks that.
			boolean inMagazinePages = false;
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					inMagazinePages = false;
					break;
				case XmlPullParser.START_TAG:
					String nodeName = pullParser.getName();
					
					if(nodeName.equals("MagazinePages")){
						inMagazinePages = true;
					}else if(nodeName.equals("page") && inMagazinePages){
						// nextText leaves the parser on the page end tag, so the following next()
						// continues with the next sibling.
						String pageName = pullParser.nextText();
						if(pageIdIsCatalog(pageName)){
							catalogPages.add(pageName);
						}else{
							pages.add(pageName);
						}
					}else if(nodeName.equalsIgnoreCase("MagazineName")){
						this.magName = pullParser.nextText();
					}
					
					break;
				case XmlPullParser.END_TAG:
					if(pullParser.getName().equals("MagazinePages")){
						inMagazinePages = false;
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
			is.close();
		}
	}
	
	/**
	 * 判断页面id 是不是cata
	 * @param id
	 * @return
	 */
	private boolean pageIdIsCatalog(String id){
		boolean isCatalog = false;
		// id 应该按照块分为两段
		int spliterPos = id.indexOf("/");
		// An id is a catalog page only when it has a '/' and the part before the first one equals
		// catalog. For example, catalog/1.html is a catalog page, while catalog.html is a normal
		// page.
		if(spliterPos !=-1){
			String articleName = id.substring(0, spliterPos);
			if(articleName.equals(Container.ID_CATALOG)){
				isCatalog = true;
			}
		}
		return isCatalog;
	}

	public ArrayList<String> getPages() {
		return pages;
	}

	public ArrayList<String> getCatalogPages() {
		return catalogPages;
	}
}
