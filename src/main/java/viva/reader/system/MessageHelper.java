package viva.reader.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.meta.MessageItem;
import viva.util.CacheObjectInputStream;

public class MessageHelper {
	
	/**
	 * save message to this file
	 */
	public final static String MESSAGE_FILENAME = "message_center_file";

    /**
     * Builds the list only after a <messages> start tag has created it. Parsing stops at
     * </messages>. Any exception is logged and whatever was built so far, or null, is returned.
     */
    public static ArrayList<MessageItem> getMessageList(XmlPullParser parser) {
        ArrayList<MessageItem> appList = null;
        MessageItem item = null;
        String messageContent = "";
        try {
            int eventType = parser.getEventType(); //开始事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName().toLowerCase();
                    if ("messages".equals(name)) {
                        appList = new ArrayList<MessageItem>();
                    } else if ("message".equals(name)) {
                        item = new MessageItem();
                        item.setId(parser.getAttributeValue(null, "id"));
                        item.setTitle(parser.getAttributeValue(null, "title"));
                        item.setAction(parser.getAttributeValue(null, "action"));
                        item.setUrl(parser.getAttributeValue(null, "url"));
                        item.setType(parser.getAttributeValue(null, "type"));
                        item.setPictureurl(parser.getAttributeValue(null, "picurl"));

                        try {
                            // A missing or non-numeric timestamp throws NumberFormatException
                            // here, which is logged. The date fields are then filled only if the
                            // timestamp is still positive.
                            item.setTimestamp(Long.parseLong(parser.getAttributeValue(null, "timestamp")));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (item.getTimestamp() > 0) {
                            SimpleDateFormat sf = new SimpleDateFormat("MMM dd, yyyy h:mmaa");
                            Date date = new Date(item.getTimestamp());
                            // The result is discarded. Formatting moves the formatter's calendar
                            // to this date, which the next two lines read, in the default time
                            // zone.
                            sf.format(date);
                            // Gives the month as a US short name (e.g. "Jan") and the day padded
                            // to two digits (5 becomes "05").
                            item.setmMonth(sf.getCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US));
                            item.setmDay((sf.getCalendar().get(Calendar.DAY_OF_MONTH) < 10 ? "0" + sf.getCalendar().get(Calendar.DAY_OF_MONTH) : sf.getCalendar().get(Calendar.DAY_OF_MONTH)) + "");
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Keeps only the last text event, so the content is whatever text came last
                    // before the closing tag.
                    messageContent = parser.getText();
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName().toLowerCase();
                    if ("message".equals(name)) {
                        item.setMessageContent(messageContent);
                        appList.add(item);
                        item = null;
                        messageContent = "";
                    } else if ("messages".equals(name)) {
                        break;
                    }
                }
                eventType = parser.next();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }
    
    /**
     * Same parsing as getMessageList but for <item> elements, and without the timestamp and date
     * fields.
     */
    public static ArrayList<MessageItem> getBrandMessageList(XmlPullParser parser) {
        ArrayList<MessageItem> appList = null;
        MessageItem item = null;
        String messageContent = "";
        try {
            int eventType = parser.getEventType(); //开始事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName().toLowerCase();
                    if ("messages".equals(name)) {
                        appList = new ArrayList<MessageItem>();
                    } else if ("item".equals(name)) {
                        item = new MessageItem();
                        item.setId(parser.getAttributeValue(null, "id"));
                        item.setTitle(parser.getAttributeValue(null, "title"));
                        item.setAction(parser.getAttributeValue(null, "action"));
                        item.setUrl(parser.getAttributeValue(null, "url"));
                        item.setType(parser.getAttributeValue(null, "type"));
                        item.setPictureurl(parser.getAttributeValue(null, "picurl"));
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    messageContent = parser.getText();
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName().toLowerCase();
                    if ("item".equals(name)) {
                        item.setMessageContent(messageContent);
                        appList.add(item);
                        item = null;
                        messageContent = "";
                    } else if ("messages".equals(name)) {
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }
    
    /**
     * Returns null when the file is missing or cannot be read back as a list.
     */
    public static ArrayList<MessageItem> getMessageListDataFromCache() {
    	File file = new File(ProductConfiguration.getRootPath() + MESSAGE_FILENAME);
    	if (file.exists()) {
    		FileInputStream fis;
    		try {
    			fis = new FileInputStream(file.getAbsolutePath());
    			try {
    				ObjectInputStream ois = new CacheObjectInputStream(fis);
    				ArrayList<MessageItem> homePage = (ArrayList<MessageItem>) ois.readObject();
    				ois.close();
    				return homePage;
    			} finally {
    				fis.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return null;
    }
    
	/**
	 * Replaces any earlier file. writeObject requires the items to be Serializable, and a failure
	 * is only logged.
	 */
	public static void saveMessageListToCache(ArrayList<MessageItem> messageList) {
		File file = new File(ProductConfiguration.getRootPath() + MESSAGE_FILENAME);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(messageList);
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * msgList must not be null.
	 */
	public static int getUnreadMessageFromList(ArrayList<MessageItem> msgList) {
		int size = 0;
		
		for (int i = 0; i < msgList.size(); i ++) {
			if (!msgList.get(i).isRead()) {
				size ++;
			}
		}
		return size;
	}
	
	/**
     * copy the read status from srcList to desList and, unless srcList is null while desList isn't,
     * write desList to cache's file
     * @param srcList source message list
     * @param desList message list from network
     * @return number of unread message in desList
     */
    public static int resetAndSaveMessageList(ArrayList<MessageItem> srcList, ArrayList<MessageItem> desList){
        int unreadcount = 0;
        // With no earlier list every new message counts as unread, and nothing is written to the
        // cache.
        if(srcList==null&&desList!=null){
            unreadcount=desList.size();
        }else{
            if(desList!=null&&srcList!=null){
                int desSize = desList.size();
                int srcSize = srcList.size();
                for(int i=0;i<desSize;i++){
                    for(int j=0;j<srcSize;j++){
                        // Source ids must not be null. A read flag is only copied as true, never
                        // cleared.
                        if(srcList.get(j).getId().equals(desList.get(i).getId())){
                            if(srcList.get(j).isRead()){
                                desList.get(i).setRead(true);
                            }
                        }
                    }
                    if(!desList.get(i).isRead()){
                        unreadcount++;
                    }
                }
            }
            // Also runs when desList is null, writing null to the cache and returning 0.
            saveMessageListToCache(desList);
        }
        return unreadcount;
    }
}
