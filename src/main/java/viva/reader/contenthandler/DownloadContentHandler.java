/*
 * SAX handler for the reply that gives a magazine's download details. Either a magazine or a
 * magazinevx2 element supplies url, size, realsize, brand id and name, caption and image. The
 * magazineVx2 flag records which of the two was seen. Other elements go to the base handler.
 */
package viva.reader.contenthandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.util.Log;

/**
 * 获取杂志下载url的解析类
 */

public class DownloadContentHandler extends BaseContentHandler {

	private String url;

	private long size;
	private long realSize;

	private String brandId;

	private String caption;

	private String period;

	private String img;
	
	private boolean magazineVx2;
	
	public boolean isMagazineVx2() {
		return magazineVx2;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @param caption
	 *            the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * @param period
	 *            the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @param img
	 *            the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @return the brandId
	 */
	public String getBrandId() {
		return brandId;
	}

	/**
	 * @param brandId
	 *            the brandId to set
	 */
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	/**
	 * @return the download url
	 */
	public String getDownloadURL() {
		return url;
	}

	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	public long getRealSize() {
		return realSize;
	}
	
	public void setRealSize(long realSize) {
		this.realSize = realSize;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name,Attributes atts) throws SAXException {
		// Once a magazinevx2 element has set the flag, later magazine elements fall to the base
		// handler and do not overwrite the fields.
		if(localName.equals("magazine") && !magazineVx2){
			magazineVx2 = false;
				parserMagazineContent(uri, localName, name, atts);
		}else if (localName.equals("magazinevx2")) {
			magazineVx2 = true;
			parserMagazineContent(uri, localName, name, atts);
		} else {
			super.startElement(uri, localName, name, atts);
		}
	}
	
	void parserMagazineContent(String uri, String localName, String name,
			Attributes atts) {
		url = atts.getValue("url");
		if (url != null)
			url = url.replace(" ", "%20");
		try {
			String tempSize = atts.getValue("size");
			// The last character of size is dropped before parsing. A value of 12.6 followed by
			// one character gives 12.6, which rounds to 13.
			Double tempDouble = Double.parseDouble(tempSize.substring(0,
					tempSize.length() - 1));
			this.size = Math.round(tempDouble);
			String temp = atts.getValue("realsize");
			// realsize must be a whole number. It is read before the brand fields, so a failure
			// here skips them too.
			this.realSize = Long.parseLong(temp);

			brandId = atts.getValue("brandid");
			caption = atts.getValue("brandname");
			period = atts.getValue("caption");
			img = atts.getValue("img");

			Log.d("size==", "size==" + this.size);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

}
