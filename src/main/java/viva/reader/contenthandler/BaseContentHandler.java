/*
 * SAX handler for replies that carry a card element. It keeps the card's result attribute and the
 * trimmed text inside the card. Subclasses pass unknown elements and stray text back to it so that
 * the card is still read.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import viva.reader.common.CommonUtils;

/**
 * Reads the common result of a reply: <card result="0">message</card>, "0" meaning success.
 */
public class BaseContentHandler extends DefaultHandler {

	/**
	 * Protected so that subclasses can read the raw result themselves; it stays null until a card
	 * element starts.
	 */
	protected String result;

	private String resultMessage;

	/**
	 * Non-null only between the card's start and end, so text outside the card is dropped.
	 */
	private CharArrayWriter cardWriter;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("card")) {
			result = atts.getValue("result");
			cardWriter = new CharArrayWriter();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (cardWriter != null)
			cardWriter.write(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("card") && cardWriter != null) {
			resultMessage = cardWriter.toString().trim();
			cardWriter = null;
		}
	}

	public boolean isSuccess() {
		return CommonUtils.resultOK(result);
	}

	public String getResultMessage() {
		return resultMessage;
	}
}
