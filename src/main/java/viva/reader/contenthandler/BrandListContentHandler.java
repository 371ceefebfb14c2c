/*
 * SAX handler for a brand list response. It takes the channel id from the brandlist element and
 * turns each item element's attributes into a BrandInfo. Items are appended to brandList in
 * document order.
 */
package viva.reader.contenthandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.BrandInfo;

public class BrandListContentHandler extends BaseContentHandler{

	private String channelId;
	private int magCount;
	private List<BrandInfo> brandList = new ArrayList<BrandInfo>();
	public BrandListContentHandler() {
		
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if(localName.equals("brandlist")){
			channelId = atts.getValue("channelid");
		}else if (localName.equals("item") && brandList != null) {
			// Items are added only in startElement, so any text inside an item is ignored.
			brandList.add(parseBrandItem(atts));
		}
		
	}

	/**
	 * @return the channelId
	 */
	public String getChannelId() {
		return channelId;
	}

	/**
	 * @return the magCount
	 */
	public int getMagCount() {
		return magCount;
	}

	public List<BrandInfo> getBrandList() {
		return brandList;
	}
	
	public BrandInfo parseBrandItem(Attributes atts){
		BrandInfo brandItem = new BrandInfo();
		brandItem.brandId = atts.getValue("brandid");
		brandItem.caption = atts.getValue("caption");
		brandItem.img = atts.getValue("img");
		// Integer.parseInt throws NumberFormatException if magcount is missing or not numeric, and
		// that exception escapes startElement and ends the parse.
		brandItem.magCount = Integer.parseInt(atts.getValue("magcount"));
		brandItem.date = atts.getValue("date");
		brandItem.desc = atts.getValue("desc");
		return brandItem;
	}
}
