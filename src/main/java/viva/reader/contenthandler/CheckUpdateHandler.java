/*
 * Builds the product-config query URL and reads its XML reply. It keeps the attributes of an item
 * element and the result code of a card element. isSuccess then checks that code.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.util.Log;

/**
 * 获取更新审核的ContenHandler
 *
 */
public class CheckUpdateHandler extends BaseContentHandler {

	public String id;
	public String key;
	public String value;
	public String describe;
	private CharArrayWriter _cawWriter;

	private String result;

	/**
	 * With host H, the result is H followed by
	 * /andrd_getProductConfig.jsp?type=1&dataversion=2345&clientversion=, then
	 * VIVAApplication.sChannel, then &sid=1.
	 */
	public static String getUrlAddress(String host) {
		StringBuffer sb = new StringBuffer();
		sb.append(host)
				.append("/andrd_getProductConfig.jsp?type=1&dataversion=")
				.append(2345)
				.append("&clientversion=")
				.append(VIVAApplication.sChannel)
				.append("&sid=").append(1);
		Log.d("sb==========", "sb-===============" + sb.toString());
		return sb.toString();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (_cawWriter != null)
			_cawWriter.write(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if (localName.equals("item")) {
			_cawWriter = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		// Each item overwrites all four public fields, so after the parse they hold the last
		// item's attributes.
		if (localName.equals("item")) {
			id = atts.getValue("id");
			key = atts.getValue("key");
			value = atts.getValue("value");
			describe = atts.getValue("describe");
		}else if(localName.equals("card")){
			result = atts.getValue("result");
		}
	}
	
	/**
	 * result stays null if no card element was parsed, and the check is left to
	 * CommonUtils.resultOK.
	 */
	public boolean isSuccess(){
		return CommonUtils.resultOK(result);
	}
}
