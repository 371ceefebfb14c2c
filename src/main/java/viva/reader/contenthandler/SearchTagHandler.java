/*
 * Turns each item element of a reply into one SearchTagItem with its name and color attributes, in
 * document order. Other elements go to the base handler so the card result is still read.
 */
package viva.reader.contenthandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.SearchTagItem;

/**
 * The suggested search words: <taglist><item name="..." color="1"/></taglist>.
 */
public class SearchTagHandler extends BaseContentHandler {

	private List<SearchTagItem> searchTags = new ArrayList<SearchTagItem>();

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("item")) {
			SearchTagItem tag = new SearchTagItem();
			tag.setName(atts.getValue("name"));
			tag.setColor(atts.getValue("color"));
			// An attribute that is absent is stored as null.
			searchTags.add(tag);
		} else {
			super.startElement(uri, localName, name, atts);
		}
	}

	public List<SearchTagItem> getSearchTags() {
		return searchTags;
	}
}
