/*
 * Parses a magazine detail document into one ZineInfo, its category name and a list of related
 * magazines. Attributes of "magazine" fill the ZineInfo at start, while "brief" and "url" open a
 * buffer whose text endElement copies into desc and url. Items count only after a "samesort"
 * element has created the related list.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.ZineInfo;

public class XKDetailContentHandler extends BaseContentHandler{

	/**
	 * Non-null only inside brief or url, so characters() drops all other text.
	 */
	private CharArrayWriter _cawWriter;
	private String categoryName;
	private ZineInfo zineInfo;
	private List<ZineInfo> relativeZineList;
	private String relativeName;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(_cawWriter!=null) _cawWriter.write(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// These end handlers need a prior "magazine" start, since they write into zineInfo.
		if(localName.equals("brief")){
			zineInfo.desc=_cawWriter.toString();
			_cawWriter=null;
		}else if(localName.equals("url")){
			zineInfo.url=_cawWriter.toString();
			_cawWriter=null;
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if(localName.equals("magazine")){
			
			zineInfo = new ZineInfo();
			zineInfo.vmagid = atts.getValue("vmagid");
			zineInfo.img = atts.getValue("simg");
			zineInfo.bimg = atts.getValue("bimg");
			zineInfo.mimg = atts.getValue("mimg");
			zineInfo.brandname = atts.getValue("brandname");
			zineInfo.brandid = atts.getValue("brandid");
			// caption takes the brand name, while discaption and period both take the caption
			// attribute.
			zineInfo.caption = atts.getValue("brandname");
			zineInfo.discaption = atts.getValue("caption");
			zineInfo.size = atts.getValue("size");
			zineInfo.period = atts.getValue("caption");
			zineInfo.date = atts.getValue("date");
			zineInfo.nodePeriod = atts.getValue("brandPeriod");
			zineInfo.setChannelName(atts.getValue("channelname"));
			zineInfo.setDownloads(atts.getValue("downloads"));
			zineInfo.setBrandPeriod(atts.getValue("brandperiod"));
			// Type 1 marks this kind of detail; ZineDetailContentHandler uses 0 and 2.
			zineInfo.setMagazineType(1);
			
			try {
				// On a missing or non-numeric realsize the stack trace is printed and realSize
				// keeps its default.
				zineInfo.setRealSize(Long.parseLong(atts.getValue("realsize")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			categoryName = atts.getValue("nodename");
		
		}else if(localName.equals("brief")){
			
		_cawWriter = new CharArrayWriter();
		
		}else if(localName.equals("url")){
			
		_cawWriter = new CharArrayWriter();			
		
		}else if(localName.equals("samesort")){
			
		relativeName = atts.getValue("title");
		relativeZineList = new ArrayList<ZineInfo>();
		
		}else if(localName.equals("item") && relativeZineList!=null){
			
			ZineInfo zine  = new ZineInfo();
			zine.vmagid = atts.getValue("vmagid");
			zine.img = atts.getValue("img");
			zine.mimg = atts.getValue("mimg");
			zine.bimg = atts.getValue("bimg");
			zine.brandname = atts.getValue("brandname");
			zine.caption = atts.getValue("brandname");
			zine.discaption = atts.getValue("caption");
			zine.period = atts.getValue("caption");
			try {
				// A missing or non-numeric level leaves the ZineInfo default.
				zine.level = Integer.parseInt(atts.getValue("level"));
			} catch (NumberFormatException e) {
			}
			zine.desc = atts.getValue("desc");
			relativeZineList.add(zine);
		}
	}
	
	public ZineInfo getZineInfo() {
		return zineInfo;
	}
	
	public List<ZineInfo> getRelativeZineList() {
		return relativeZineList;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getRelativeName() {
		return relativeName;
	}
}
