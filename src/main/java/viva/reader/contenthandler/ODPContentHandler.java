/*
 * Parses a SAX push-service document into a new-magazine count, one subscription summary and a
 * list of push items. The "odp" root supplies the count, and "subscribes" builds the summary from
 * its own attributes. After "pushs", each "item" becomes an ODPPushItem: its attributes are read
 * at start and its text body is stored as its data at the end. The current section is kept in
 * mCurTag and the current mode in mCurState, so an "item" means something only after one of those
 * section elements has started.
 */
package viva.reader.contenthandler;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.util.Log;

public class ODPContentHandler extends BaseContentHandler{

	/**
	 * Stays null until a "subscribes" element starts; a second one replaces it.
	 */
	private ODPSubscribeItem mSubscribeInfo;
	private ArrayList<ODPPushItem> mPushItems;
	
	private static final int TAG_pushs = 0x01;
	private static final int TAG_subscribes = 0x02;
	private static final String TAG = ODPContentHandler.class.getName();
	
	
	/**
	 * Last section element seen. It stays set until another section starts, so it decides how
	 * every following "item" is read.
	 */
	private int mCurTag = 0x00;
	
	public static final int TYPE_PUSH_MAG = 0x00;
	public static final int TYPE_PUSH_ARTICLE = 0x01;
	public static final int TYPE_PUSH_CHANNEL = 0x02;
	public static final int TYPE_PUSH_NEW_VERSION = 0x03;
	public static final int TYPE_PUSH_INDEPENDENT_ARTICLE = 0x04;	//独立文章 type

	private int mNewMagCount;
	
	
	
	public static final int CURRENT_STATE_DEFAULT = 1;
	public static final int CURRENT_STATE_PUSH_ITEM = 2;

	/**
	 * PUSH_ITEM holds only between the start of a push "item" and the next end tag; while it is
	 * set, characters() collects text.
	 */
	private int mCurState = CURRENT_STATE_DEFAULT;
	private ODPPushItem pushItem;
	/**
	 * Text collected for the current push item, cleared on every end tag.
	 */
	String temp="";
	
	/**
	 * Non-static inner class, so each instance belongs to a handler instance.
	 */
	public class ODPSubscribeItem{
		
		private int count;
		private int updateCount;
		private String desc;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public int getUpdateCount() {
			return updateCount;
		}
		public void setUpdateCount(int updateCount) {
			this.updateCount = updateCount;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}		
	}
	
	public static class ODPPushItem implements Serializable{
		
		private static final long serialVersionUID = 1L;
		private String name;
		private String content;
		private int type;
		private String url;
		private String id;
		private String data;
		private long pushTime;
		public ODPPushItem(){
		}
		
		/**
		 * Builds an item from a JSON object string. Missing keys become "" or 0 through optString,
		 * optInt and optLong, data is left unset, and text that is not a JSON object throws
		 * JSONException.
		 */
		public ODPPushItem(String data) throws JSONException{
			JSONObject json=new JSONObject(data);
			setId(json.optString("id"));
			setName(json.optString("title"));
			setType(json.optInt("type"));
			setContent(json.optString("content"));
			setUrl(json.optString("url"));
			setPushTime(json.optLong("pushTime"));
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
		public String getData() {
			return data;
		}
		public long getPushTime() {
			return pushTime;
		}

		public void setPushTime(long pushTime) {
			this.pushTime = pushTime;
		}

		public void setData(String data) {
			this.data = data;
		}
		
	}

	public ODPContentHandler(){
		mPushItems = new ArrayList<ODPContentHandler.ODPPushItem>();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text run over several calls, so chunks are appended rather than
		// replaced.
		if (mCurState == CURRENT_STATE_PUSH_ITEM) {
			String data = new String(ch, start, length);
			temp += data;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// The first end tag after a push item start, normally the item's own, closes the item and
		// hands over the collected text.
		if (mCurState == CURRENT_STATE_PUSH_ITEM) {
			pushItem.setData(temp);
			mCurState = CURRENT_STATE_DEFAULT;
		} else {
			super.endElement(uri, localName, name);
		}
		// Cleared on every end tag so text never carries over into the next item.
		temp = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		
		if(localName.equals("odp")){
			try {
				// Integer.parseInt throws NumberFormatException for a missing attribute too, so an
				// absent or non-numeric newmags gives 0.
				mNewMagCount = Integer.parseInt(atts.getValue("newmags"));
			} catch (NumberFormatException e) {
				mNewMagCount = 0;
			}
			mCurState = CURRENT_STATE_DEFAULT;
		}else if(localName.equals("pushs")){
			mCurTag = TAG_pushs;
			mCurState = CURRENT_STATE_DEFAULT;
		}else if(localName.equals("subscribes")){
			mCurTag = TAG_subscribes;
			parserSubscribe(localName,atts);
			mCurState = CURRENT_STATE_DEFAULT;
		}else if(localName.equals("item")){
			// Example: after <pushs>, each <item> becomes a push item; after <subscribes>, items
			// are skipped, and before any section they are skipped as well.
			switch(mCurTag){
			case TAG_pushs:
				mCurState = CURRENT_STATE_PUSH_ITEM;
				parserPushs(localName,atts);
				break;
			case TAG_subscribes:
				mCurState = CURRENT_STATE_DEFAULT;
				break;
			default:
				mCurState = CURRENT_STATE_DEFAULT;
				break;
			}
		}
	}

	private void parserPushs(String localName, Attributes atts) {
		// pushItem stays referenced so endElement can attach the text body to this same object,
		// which is already in the list.
		pushItem = new ODPPushItem();
		pushItem.setId(atts.getValue("id"));
		pushItem.setName(atts.getValue("name"));
		try {
			int type = Integer.parseInt(atts.getValue("type"));
			pushItem.setType(type);
		} catch (NumberFormatException e) {
			// On a missing or non-numeric type the item keeps type 0, the same value as
			// TYPE_PUSH_MAG.
			Log.e(TAG,"推送服务数据异常，从服务器取得的推送数据type错误");
		}
		pushItem.setContent(atts.getValue("content"));
		pushItem.setUrl(atts.getValue("url"));
		mPushItems.add(pushItem);
	}
	
	private void parserSubscribe(String localName,Attributes atts){
		
		mSubscribeInfo = new ODPSubscribeItem();
		int count = 0;
		int updateCount = 0;
		// Both numbers share one try. If count fails, updateCount stays 0 as well; if only
		// updatecount fails, count="5" is kept as 5 and updateCount is 0.
		try {
			count = Integer.parseInt(atts.getValue("count"));
			updateCount = Integer.parseInt(atts.getValue("updatecount"));
		} catch (NumberFormatException e) {
			Log.e(TAG,"推送服务数据异常，从服务器取得的推送订阅数据格式错误");
		}
		mSubscribeInfo.setCount(count);
		mSubscribeInfo.setUpdateCount(updateCount);
		mSubscribeInfo.setDesc(atts.getValue("desc"));
		
	}

	public int getNewMagCount() {
		return mNewMagCount;
	}
	
	public ODPSubscribeItem getSubscribeItem(){
		return mSubscribeInfo;
	}
	
	/**
	 * Returns the handler's own list, so callers see its live entries.
	 */
	public ArrayList<ODPPushItem> getPushItems(){
		return mPushItems;
	}

}
