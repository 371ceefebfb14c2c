/*
 * Parses a magazine detail document that may carry a plain and a "vx2" form of the magazine, brief
 * and url elements, plus two lists of related magazines. Start tags either fill a ZineInfo from
 * attributes or open a text buffer, and end tags copy buffered text into desc or url and then drop
 * the buffer. The flags magazineVx2 and urlvx2 let the vx2 forms win whatever their order.
 * thisLocalName remembers whether "samesort" or "relative" started last, so each "item" joins the
 * matching list.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.ZineInfo;
import viva.util.Log;

public class ZineDetailContentHandler extends BaseContentHandler{

	private CharArrayWriter _cawWriter;
	private String categoryName;
	private ZineInfo zineInfo;
	private List<ZineInfo> relativeZineList;
	/**
	 * Filled from items after a "relative" start; null if no such element appeared.
	 */
	private List<ZineInfo> pre_recommentList;
	private String relativeName;
	/**
	 * Not cleared when the section ends, so items after a closed section still join its list.
	 */
	private String thisLocalName;
	/**
	 * Set once magazinevx2 starts, after which plain magazine elements are skipped. A magazinevx2
	 * after a plain one replaces its ZineInfo.
	 */
	private boolean magazineVx2;
	/**
	 * Set when urlvx2 closes; after that, a plain url no longer overwrites the url.
	 */
	private boolean urlvx2;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(_cawWriter!=null) _cawWriter.write(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// brief and briefvx2 both write desc, so whichever closes last wins.
		if(localName.equals("brief")){
			zineInfo.desc=_cawWriter.toString();
			
		}else if(localName.equals("briefvx2")){
			zineInfo.desc=_cawWriter.toString();
		}else if(localName.equals("url") && !urlvx2){
			urlvx2 = false;
			zineInfo.url=_cawWriter.toString();
		}else if(localName.equals("urlvx2")){
			urlvx2 = true;
			zineInfo.url=_cawWriter.toString();
		}
		// Runs on every end tag, so text after any closing child is not collected.
		_cawWriter=null;
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		// Magazine elements must come before brief and url, because starting one creates a new
		// ZineInfo and discards text already stored.
		if(localName.equals("magazine") && !magazineVx2){
			magazineVx2 = false;				
			zineInfo = new ZineInfo();
			zineInfo.vmagid = atts.getValue("vmagid");
			zineInfo.img = atts.getValue("img");
			zineInfo.bimg = atts.getValue("bimg");
			zineInfo.mimg = atts.getValue("mimg");
			zineInfo.brandname = atts.getValue("brandname");
			zineInfo.brandid = atts.getValue("brandid");
			zineInfo.caption = atts.getValue("brandname");
			zineInfo.discaption = atts.getValue("caption");
			zineInfo.size = atts.getValue("size");
			zineInfo.period = atts.getValue("caption");
			zineInfo.date = atts.getValue("date");
			zineInfo.nodePeriod = atts.getValue("brandPeriod");
			zineInfo.collect = atts.getValue("collect");
			zineInfo.setMagazineType(0);
			// The four parses share one try, so the first non-numeric value ends it. With
			// pv="abc", level and realSize are set, but visitedCount and articlestars keep their
			// defaults.
			try {
				zineInfo.level = Float.parseFloat(atts.getValue("level"));
				zineInfo.setRealSize(Long.parseLong(atts.getValue("realsize")));
				zineInfo.visitedCount = Integer.parseInt(atts.getValue("pv"));
				zineInfo.articlestars = Float.parseFloat(atts.getValue("articlestars"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			categoryName = atts.getValue("nodename");
		}else if(localName.equals("magazinevx2")){
			magazineVx2 = true;	
			zineInfo = new ZineInfo();
			zineInfo.vmagid = atts.getValue("vmagid");
			zineInfo.img = atts.getValue("img");
			zineInfo.mimg = atts.getValue("mimg");
			zineInfo.bimg = atts.getValue("bimg");
			zineInfo.brandname = atts.getValue("brandname");
			zineInfo.brandid = atts.getValue("brandid");
			zineInfo.caption = atts.getValue("brandname");
			zineInfo.discaption = atts.getValue("caption");
			zineInfo.size = atts.getValue("size");
			zineInfo.period = atts.getValue("caption");
			zineInfo.date = atts.getValue("date");
			zineInfo.nodePeriod = atts.getValue("brandPeriod");
			zineInfo.collect = atts.getValue("collect");
			// Type 2 marks the vx2 form, against 0 for the plain magazine.
			zineInfo.setMagazineType(2);
			try {
				zineInfo.level = Float.parseFloat(atts.getValue("level"));
				zineInfo.setRealSize(Long.parseLong(atts.getValue("realsize")));
				zineInfo.visitedCount = Integer.parseInt(atts.getValue("pv"));
				zineInfo.articlestars = Float.parseFloat(atts.getValue("articlestars"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		
			categoryName = atts.getValue("nodename");
		}else if(localName.equals("brief")){
			
		_cawWriter = new CharArrayWriter();
		
		}else if(localName.equals("briefvx2")){
			
		_cawWriter = new CharArrayWriter();
		
		}else if(localName.equals("url")){
			
		_cawWriter = new CharArrayWriter();			
		
		}else if(localName.equals("urlvx2")){
			
		_cawWriter = new CharArrayWriter();			
		
		}else if(localName.equals("samesort")){
			
		relativeName = atts.getValue("title");
		relativeZineList = new ArrayList<ZineInfo>();
		thisLocalName = localName;
		}else if(localName.equals("relative")){
			
		 thisLocalName = localName;
		 pre_recommentList = new ArrayList<ZineInfo>();
		}else if(localName.equals("item")){
			
			// Items that come before either section start are ignored.
			if(thisLocalName!= null && thisLocalName.equals("samesort")){
				Log.d("---------------", "=============onSameSort");
				if(relativeZineList!=null){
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
						// Level is parsed as an int here, unlike the float parse for the main
						// magazine.
						zine.level = Integer.parseInt(atts.getValue("level"));
					} catch (NumberFormatException e) {
					}
					zine.desc = atts.getValue("desc");
					relativeZineList.add(zine);
				}
			}else if(thisLocalName!= null && thisLocalName.equals("relative")){
				Log.d("---------------", "=============relative");
				if(pre_recommentList!=null){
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
						zine.level = Integer.parseInt(atts.getValue("level"));
					} catch (NumberFormatException e) {
					}
					zine.desc = atts.getValue("desc");
					pre_recommentList.add(zine);
				}
			}
			
		}
	}
	
	public ZineInfo getZineInfo() {
		Log.d("=======", "====================dec===" + zineInfo.desc);
		return zineInfo;
	}
	
	public List<ZineInfo> getRelativeZineList() {
		return relativeZineList;
	}
	
	public List<ZineInfo> getPre_recommentList() {
		return pre_recommentList;
	}
	
	/**
	 * Replaces the list built from relative items.
	 */
	public void setPre_recommentList(List<ZineInfo> pre_recommentList) {
		this.pre_recommentList = pre_recommentList;
	}

	public String getCategoryName() {
		return categoryName;
	}
	public String getRelativeName() {
		return relativeName;
	}
}
