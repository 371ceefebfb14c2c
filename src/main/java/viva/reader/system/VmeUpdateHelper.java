/*
 * Decides whether the VME section has something new to show. It checks three sources in order and
 * returns at the first hit: downloads with status 103 whose last read time is not positive, an
 * order-magazine update count above zero, and messages. The server variant fetches the message
 * list and counts it against the cache. The local variant looks for unread cached messages, though
 * it also requests the order-magazine data from the server.
 */
package viva.reader.system;

import android.content.Context;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.OrderContentHandler;
import viva.reader.meta.MessageItem;
import viva.reader.net.YoucanClient;
import viva.util.Log;
import viva.util.database.SQLiteHelper;
import viva.util.download.Download;

/**
 * VME有更新的helper类
 */
public class VmeUpdateHelper {
	public static final String ACTION_HAVE_UPDATE="action_have_update_in_vme";
	private Context mContext;
	public VmeUpdateHelper(Context context){
		mContext = context;
	}
	/**
	 * 从服务器检查VME有无更新
	 * @return
	 */
	public boolean isHaveUpdateFromServer(){
		// A download with getLastReadTime() of zero or less counts as an update; the download list
		// is checked before any network request.
		ArrayList<Download> list = SQLiteHelper.getInstance(mContext).getDownloadListByStatus((byte) 103);
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getLastReadTime() <= 0){
					Log.d("VMEUPDATEHelper", "download have update");
					return true;
				}
			}
		}
		String orderXml = null;
		try {
			orderXml = YoucanClient.getOrderMagazine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(orderXml!=null){
			try {
				OrderContentHandler orderHandler=
				CommonUtils.parseXml(orderXml.trim(), OrderContentHandler.class);
				// A parse failure or a non-numeric updateCount is caught and printed, and the
				// check moves on to messages.
				if(orderHandler!=null && orderHandler.updateCount!=null && Integer.parseInt(orderHandler.updateCount.trim())>0){
					Log.d("VMEUPDATEHelper", "order have update");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			String messageXml = YoucanClient.getMessagesFromServer();
			if(messageXml!=null){
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(messageXml));
				ArrayList<MessageItem> messageList = MessageHelper.getMessageList(parser);
				// The counter comes from resetAndSaveMessageList, given the cached and the freshly
				// parsed lists; any positive count reports an update. Parse or network errors end
				// in false.
				int counter = MessageHelper.resetAndSaveMessageList(MessageHelper.getMessageListDataFromCache(), messageList);
				if(counter>0){
					Log.d("VMEUPDATEHelper", "message have update");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 从本地获取vme有无更新
	 * @return
	 */
	public boolean isUpdateFromLocalCache(){
		ArrayList<Download> list = SQLiteHelper.getInstance(mContext).getDownloadListByStatus((byte) 103);
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getLastReadTime() <= 0){
					return true;
				}
			}
		}
		String orderXml = null;
		try {
			orderXml = YoucanClient.getOrderMagazine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(orderXml!=null){
			try {
				OrderContentHandler orderHandler=
				CommonUtils.parseXml(orderXml.trim(), OrderContentHandler.class);
				if(orderHandler!=null && orderHandler.updateCount!=null && Integer.parseInt(orderHandler.updateCount.trim())>0){
					Log.d("VMEUPDATEHelper", "order have update");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<MessageItem> messageList = MessageHelper.getMessageListDataFromCache();
		if(messageList!=null){
			for(int i=0;i<messageList.size();i++){
				if(!messageList.get(i).isRead()){
					return true;
				}
			}
		}
		return false;
	}
}
