/*
 * Captures the trimmed text of the url element into requestUrl. Text outside that element, and all
 * other elements, are left to the base card handling.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply of the Tencent login-URL request: <url>Base64 of the login page URL</url>.
 */
public class TencentRequestContentHandler extends BaseContentHandler {

	/**
	 * Read by the caller after parsing; it is null until the url element ends and holds the text
	 * exactly as sent, with no decoding.
	 */
	public String requestUrl;

	private CharArrayWriter urlWriter;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("url")) {
			urlWriter = new CharArrayWriter();
		} else {
			super.startElement(uri, localName, name, atts);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (urlWriter != null)
			urlWriter.write(ch, start, length);
		else
			super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("url") && urlWriter != null) {
			requestUrl = urlWriter.toString().trim();
			urlWriter = null;
		} else {
			super.endElement(uri, localName, name);
		}
	}
}
