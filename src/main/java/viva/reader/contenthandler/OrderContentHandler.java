/*
 * Collects subscribed magazines from a SAX document. A "maglist" element creates the list and
 * records its updatecount, and each "item" after it is turned into an OrderItem from its
 * attributes and appended.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.OrderItem;

public class OrderContentHandler extends BaseContentHandler{

	private CharArrayWriter _cawWriter;
	
	/**
	 * Null until "maglist" starts, so items must follow it; a second maglist starts a new empty
	 * list.
	 */
	public List<OrderItem> orderBrands;
	public String id,updateCount;
	

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(_cawWriter!=null) _cawWriter.write(ch, start, length);

	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if(localName.equals("maglist")){
			orderBrands = new ArrayList<OrderItem>();
			// Kept as the raw attribute string; no number parsing happens here.
			updateCount = atts.getValue("updatecount");
		}
		else if(localName.equals("item")){
			orderBrands.add(parseTopicItemAtts(atts));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(localName.equals("block")){
			_cawWriter = null;
		}
	}
	
	/**
	 * Copies attributes one to one, so a missing attribute leaves its field null. The vmagid
	 * attribute goes to magaId and subscribedate goes to orderDate.
	 */
	public OrderItem parseTopicItemAtts(Attributes atts){
		OrderItem orderItem = new OrderItem();
		orderItem.id = atts.getValue("id");
		orderItem.magaId = atts.getValue("vmagid");
		orderItem.brandId = atts.getValue("brandid");
		orderItem.brandName = atts.getValue("brandname");
		orderItem.caption = atts.getValue("caption");
		orderItem.img = atts.getValue("img");
		orderItem.period = atts.getValue("period");
		orderItem.date = atts.getValue("date");
		orderItem.level = atts.getValue("level");
		orderItem.comment = atts.getValue("comment");
		orderItem.desc = atts.getValue("desc");
		orderItem.updated = atts.getValue("isupdated");
		orderItem.orderDate = atts.getValue("subscribedate");
		return orderItem;
	}

}
