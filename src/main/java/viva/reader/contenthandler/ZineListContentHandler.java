/*
 * Builds one ZineInfo per item element through CommonUtils.parseZineItem, setting the brandid
 * attribute itself, and reads the total from the maglist element. The list holds only the items in
 * this reply, while magCount is the total the reply states.
 */
package viva.reader.contenthandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.common.CommonUtils;
import viva.reader.meta.ZineInfo;

/**
 * A page of magazines and the total count:
 * <maglist magcount="N"><item vmagid simg bimg mimg brandname brandid caption ... /></maglist>
 */
public class ZineListContentHandler extends BaseContentHandler {

	private List<ZineInfo> zineList = new ArrayList<ZineInfo>();

	private int magCount;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("maglist")) {
			try {
				// A missing or non-numeric magcount leaves magCount at 0.
				magCount = Integer.parseInt(atts.getValue("magcount"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (localName.equals("item")) {
			ZineInfo zine = CommonUtils.parseZineItem(atts);
			zine.brandid = atts.getValue("brandid");
			zineList.add(zine);
		} else {
			super.startElement(uri, localName, name, atts);
		}
	}

	public List<ZineInfo> getZineList() {
		return zineList;
	}

	public int getMagCount() {
		return magCount;
	}
}
