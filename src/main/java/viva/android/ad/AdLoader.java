/*
 * Fetches a magazine's ad list XML over HTTP and turns it into AdInfo objects. loadAdXML builds
 * the request URL from the magazine id, the ad type and the current user's session and user ids,
 * then downloads the body as a string. parserAdXml walks that string with a pull parser and
 * appends each finished ad to one list, which getAdList returns. The list is created once per
 * loader and nothing here clears it, so repeated parses add to what is already there.
 */
package viva.android.ad;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.android.util.NetworkUtil;
import viva.reader.app.VIVAApplication;
import viva.reader.system.Constant;
import viva.reader.system.ProductConfiguration;
import viva.util.Log;

/**
 * 广告数据加载器
 * 
 */
public class AdLoader {
	private static final String TAG = AdLoader.class.getSimpleName();

	/** 应用杂志 */
	public static final int TYPE_PHONE_MAG_AD = 0;

	/** 平板杂志 */
	public static final int TYPE_PAD_MAG_AD = 1;
	
	public static final int TYPE_NOT_MAG_AD = -1;

	/**
	 * Ads parsed so far, in document order, kept across calls to parserAdXml.
	 */
	private ArrayList<AdInfo> mAdList;

	/**
	 * 构造函数
	 */
	public AdLoader() {
		mAdList = new ArrayList<AdInfo>();
	}

	/**
	 * 加载广告XML
	 * 
	 * @param vmagid
	 * @param type
	 * @param connectionTimeout
	 * @param readTimeout
	 * @return 广告XML
	 * @throws IOException
	 */
	public String loadAdXML(String vmagid, int type, int connectionTimeout,
			int readTimeout) throws IOException {

		// Without this, StringBuffer.append would write the text null into the vmagid parameter.
		if (vmagid == null) {
			vmagid = "";
		}

		StringBuffer url = new StringBuffer(Constant.VMAG_SERVICE_PORT);
		 // Query parameters: magazine id, client channel, session id, a fixed platform of 2, the
		 // requested type, user id and installed version.
		 url.append("ad/getadlist_cool.jsp?").append("vmagid=").append(vmagid)
				.append("&clientversion=").append(VIVAApplication.sChannel)
				.append("&sid=").append(ProductConfiguration.getUserInfo().session_id)
				.append("&platform=2&type="+type).append("&uid=" + ProductConfiguration.getUserInfo().user_id).append("&installversion=").append(ProductConfiguration.CURRENT_VERSION);
		// 不记录含会话ID的完整url
		Log.d(TAG, "vmagid=" + vmagid + ", type=" + type);

		// Timeouts are passed through unchanged; AdManager passes 3000 and 5000.
		String xml = NetworkUtil.downloadString(url.toString(), connectionTimeout,
				readTimeout);

		return xml;
	}

	/**
	 * 解析广告列表XML
	 * 
	 * @param xml
	 *            广告XML
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parserAdXml(String xml) throws XmlPullParserException,
			IOException {

		// 解析广告数据，加入广告列表
		if (xml != null) {
			XmlPullParser parser = Xml.newPullParser();
			StringReader input = new StringReader(xml);
			parser.setInput(input);
			int eventType = parser.getEventType();

			AdInfo adInfo = null;
			AdInfo.AdFocus adFocus = null;
			String tag;
			// Each pass handles the current event and then calls next(); nextText() inside a
			// branch consumes the element's text and stops on its end tag, so field end tags never
			// reach the END_TAG case.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					tag = parser.getName();

					// The root element carries no data of its own.
					if (tag.equalsIgnoreCase("adlist")) {

					} else if (tag.equalsIgnoreCase("adinfo")) {

						// Field tags write into this object, so they must sit inside an adinfo
						// element.
						adInfo = new AdInfo();

					} else if (tag.equalsIgnoreCase("id")) {
						// Empty or non-numeric text leaves a numeric field at its current value.
						adInfo.id = parseIntOr(parser.nextText(), adInfo.id);
					} else if (tag.equalsIgnoreCase("name")) {
						adInfo.name = parser.nextText();
					} else if (tag.equalsIgnoreCase("position")) {
						adInfo.position = parseIntOr(parser.nextText(), adInfo.position);
					}
					else if (tag.equalsIgnoreCase("pagenumber")) {
						adInfo.pagenumber = parseIntOr(parser.nextText(), adInfo.pagenumber);
					} 
					else if (tag.equalsIgnoreCase("content")) {
						adInfo.content = parser.nextText();

					} else if (tag.equalsIgnoreCase("pic1")) {
						adInfo.pic1 = parser.nextText();

					} else if (tag.equalsIgnoreCase("pic2")) {
						adInfo.pic2 = parser.nextText();
						
					} else if (tag.equalsIgnoreCase("statcode")) {
						adInfo.statcode = parser.nextText();

					} else if (tag.equalsIgnoreCase("items")) {
						// item elements must sit inside items, which creates the list each closed
						// item is appended to.
						adInfo.focusList = new ArrayList<AdInfo.AdFocus>();
					} else if (tag.equalsIgnoreCase("item")) {
						// Hot-area field tags below write into this object until the next item
						// starts.
						adFocus = new AdInfo.AdFocus();

					} else if (tag.equalsIgnoreCase("itemid")) {
						adFocus.itemid = parseIntOr(parser.nextText(), adFocus.itemid);
					}

					else if (tag.equalsIgnoreCase("itemtype")) {
						adFocus.itemtype = parseIntOr(parser.nextText(), adFocus.itemtype);

					} else if (tag.equalsIgnoreCase("itemname")) {
						adFocus.itemname = parser.nextText();
					}

					else if (tag.equalsIgnoreCase("itemcontent")) {
						adFocus.itemcontent = parser.nextText();
					} else if (tag.equalsIgnoreCase("itemicon")) {
						adFocus.itemicon = parser.nextText();
					} else if (tag.equalsIgnoreCase("itemwidth")) {
						adFocus.itemwidth = parseIntOr(parser.nextText(), adFocus.itemwidth);

					}

					else if (tag.equalsIgnoreCase("itemheight")) {
						adFocus.itemheight = parseIntOr(parser.nextText(),
								adFocus.itemheight);
					} else if (tag.equalsIgnoreCase("itemx")) {
						adFocus.itemx = parseIntOr(parser.nextText(), adFocus.itemx);

					} else if (tag.equalsIgnoreCase("itemy")) {
						adFocus.itemy = parseIntOr(parser.nextText(), adFocus.itemy);
					} else if (tag.equalsIgnoreCase("overdue")) {
						adInfo.overdue = parser.nextText();

					} else if (tag.equalsIgnoreCase("admonitor")) {
						adInfo.admonitor = parser.nextText();
					}
					
					else if (tag.equalsIgnoreCase("pic1280_720")) {
						adInfo.pic1280_720 = parser.nextText();
					}
					
					break;

				case XmlPullParser.END_TAG:
					tag = parser.getName();

					// Ads and hot areas join their lists only at their closing tag, after all
					// their child fields have been set.
					if (tag.equalsIgnoreCase("adinfo")) {
						mAdList.add(adInfo);

					} else if (tag.equalsIgnoreCase("item")) {
						adInfo.focusList.add(adFocus);
					}

					break;

				default:
					break;
				}

				eventType = parser.next();
			}
		}
	}

	/**
	 * Returns the parsed value, or current when the text is not a decimal int: "12" gives 12,
	 * while "", "abc", null or an overflowing "2147483648" keep current, since Integer.parseInt
	 * throws NumberFormatException for each of these.
	 */
	private static int parseIntOr(String text, int current) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return current;
		}
	}

	/**
	 * 获取广告列表
	 * 
	 * @return 广告信息列表
	 */
	public ArrayList<AdInfo> getAdList() {
		// Returns the live list, so the caller sees and can change what later parses add.
		return mAdList;
	}

}
