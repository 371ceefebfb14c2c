/*
 * SAX handler for the login reply, which also carries app configuration. It reads uid and sid from
 * login and sorts each item by the name of the block it sits in. Share, menu, config and system
 * items go into static ShareInfo holders, which any code can read through the static getters.
 * Subscription entries go into siList, and a baidu value comes from the ad block. Text inside
 * message is collected into loginMsg. Block items depend on blockName from the most recent block
 * start, so a block element must come before its items.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.ShareInfo;
import viva.reader.meta.ShareItem;
import viva.reader.meta.SubscribeItem;
import viva.util.Log;

/**
 * 登录参数，主页 ，配置项  xml 解析类
 *
 */
public class LoginHandler extends BaseContentHandler {
	
	/**
	 * These holders are static, so each parse replaces what every caller of the getters sees. A
	 * block missing from a reply leaves the previous parse's object in place.
	 */
	private static ShareInfo shareInfo;
	
	private static ShareInfo menuInfo;
	
	private static ShareInfo configInfo;
	
	private static ShareInfo versionInfo;
	
	/**
	 * Set from a menu item whose topicType is 2, and kept across parses until another such item
	 * arrives.
	 */
	public static ShareItem articleItem;
    
	private String blockName;
	
	private String loginMsg;
	
	private String user_id;
	
	private String session_id;
	
	private CharArrayWriter charWriter;

	/**
	 * 1 while inside a message element, 0 otherwise.
	 */
	private int parserTag = 0;
	
	public static final String BLOCK_NAME_SHARE = "shareNew";
	
	public static final String BLOCK_NAME_SYSTEM = "system";
	
	public static final String BLOCK_NAME_MENU = "menu";
	
	public static final String BLOCK_NAME_CONFIG = "config";
	
	public static final String BLOCK_NAME_AD = "ad";
	
	public static final String BLOCK_NAME_SUBSCRIBEINFO = "subscribeinfo";
	
	public static String baiduAd;
	
	private String type;
	
	private SubscribeItem sItem;
	
	/** 自定义订阅项集合*/
	public List<SubscribeItem> siList = new ArrayList<SubscribeItem>();

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (charWriter != null) {
			charWriter.write(ch, start, length);
		}
		
		// All text chunks between a message start and its end are joined into loginMsg.
		if (parserTag == 1) {
			loginMsg = loginMsg == null ? new String(ch, start, length) : loginMsg + new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("message")) {
			parserTag = 0;
		}
		super.endElement(uri, localName, name);
	}
	
	

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		

		if(localName.equals("login")){
			   user_id = atts.getValue("uid");
			   session_id = atts.getValue("sid");
			   Log.e("session_id", "session_id" + session_id);
		}else if(localName.equals("block")){
			blockName = atts.getValue("name");
			// A block without a name attribute leaves blockName null, and this call throws
			// NullPointerException.
			if(blockName.equals(BLOCK_NAME_SHARE)){
				shareInfo = new ShareInfo();
				shareInfo.setVersion(atts.getValue("version"));
			}else if(blockName.equals(BLOCK_NAME_MENU)){
				menuInfo = new ShareInfo();
				menuInfo.setVersion(atts.getValue("version"));
			}

			else if (blockName.equals(BLOCK_NAME_CONFIG)) {
				configInfo = new ShareInfo();
				configInfo.setVersion(atts.getValue("version"));
			}
			
			else if (blockName.equals(BLOCK_NAME_SYSTEM)) {
				versionInfo = new ShareInfo();
				versionInfo.setVersion(atts.getValue("version"));
			}
		}else if(localName.equals("item")){
			
			// blockName is not cleared at block end, so an item after a closed block still goes to
			// that block.
			if(blockName.equals(BLOCK_NAME_SHARE)){
				shareInfo.shareItems.add(parseShareItemAtts(atts));
			}else if(blockName.equals(BLOCK_NAME_MENU)){
				ShareItem item = parseShareItemAtts(atts);
				String topicType = item.getTopicType();
				// topicType 2 marks the article entry. Only topicType 0 or 1 enters the menu list,
				// and any other value is not stored in menuInfo.
				if(topicType != null && topicType.equals("2")){
					articleItem = item;
				}else if((topicType != null && topicType.equals("0")) || (topicType != null && topicType.equals("1"))){
					// The attributes are parsed a second time, so menuInfo holds a different
					// ShareItem object from the one checked above.
					menuInfo.shareItems.add(parseShareItemAtts(atts));
				}
				type = atts.getValue("type");
				// This test is independent of topicType. An item with type 3 and topicType 0
				// becomes both a menu entry and a type-1 SubscribeItem.
				if("1".equals(type) || "3".equals(type)){
					sItem = new SubscribeItem();
					sItem.id = atts.getValue("topicid");
					sItem.name = atts.getValue("name");
					sItem.url = atts.getValue("url");
					sItem.description = atts.getValue("description");
					sItem.type = 1;
					siList.add(sItem);
				}
			}else if(blockName.equals(BLOCK_NAME_CONFIG)){
				configInfo.shareItems.add(parseShareItemAtts(atts));
			}else if (blockName.equals(BLOCK_NAME_SYSTEM)) {
				versionInfo.shareItems.add(parseShareItemAtts(atts));
			}else if(blockName.equals(BLOCK_NAME_SUBSCRIBEINFO)){
				// Subscription entries from this block carry only a brand id and are marked type
				// 2, which tells them apart from the menu-derived type 1.
				sItem = new SubscribeItem();
				sItem.id = atts.getValue("brandid");
				sItem.type = 2;
				siList.add(sItem);
			}
			
			else if(blockName.equals(BLOCK_NAME_AD)){
				// Only the item whose key is baidu is read, and its value replaces any earlier
				// one.
				if ("baidu".equals(atts.getValue("key"))) {
					baiduAd = atts.getValue("value");
				}
			}
		}else if(localName.equals("message")) {
			Log.e("ssss", "ssss");
			// Clearing here keeps text from an earlier message out of the new one.
			loginMsg = null;
			parserTag = 1;
		}
		
		else{
			// Element names not handled above are passed to the base handler.
			super.startElement(uri, localName, name, atts);
		}
	}
	
	public String getResultMessage() {
		return loginMsg;
	}

	/**
	 * The id comes from topicid inside the menu block and from id everywhere else. blockName is
	 * read at call time, so this must be called while the right block is current.
	 */
	private ShareItem parseShareItemAtts(Attributes atts){
		ShareItem shareItem = new ShareItem();
		if(blockName != null && blockName.equals(BLOCK_NAME_MENU))
			shareItem.setId(atts.getValue("topicid"));
		else
			shareItem.setId(atts.getValue("id"));
		shareItem.setKey(atts.getValue("key"));
		shareItem.setName(atts.getValue("name"));
		shareItem.setImg(atts.getValue("img"));
		shareItem.setUrl(atts.getValue("url"));
		shareItem.setSeq(atts.getValue("seq"));
		shareItem.setType(atts.getValue("type"));
		shareItem.setTopicType(atts.getValue("topicType"));
		shareItem.setVersion(atts.getValue("topicVersion"));
		return shareItem;
	}

	/**
	 * @return the user_id
	 */
	public String getUser_id() {
		return user_id;
	}

	/**
	 * @return the session_id
	 */
	public String getSession_id() {
		return session_id;
	}
	
	/**
	 * Each getter creates an empty ShareInfo on first use, so callers never get null, even before
	 * any parse.
	 */
	public static ShareInfo getShareInfo(){
		if(shareInfo == null){
			shareInfo = new ShareInfo();
		}
		return shareInfo;
	}

	public static ShareInfo getMenuInfo() {
		if (menuInfo == null) {
			menuInfo = new ShareInfo();
		}
		return menuInfo;
	}

	public static ShareInfo getConfigInfo() {
		if (configInfo == null) {
			configInfo = new ShareInfo();
		}
		return configInfo;
	}
	
	public static ShareInfo getVersionInfo(){
		if (versionInfo == null) {
			versionInfo = new ShareInfo();
		}
		return versionInfo;
	}
	
}
