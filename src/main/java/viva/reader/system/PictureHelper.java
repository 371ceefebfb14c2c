/*
 * Fetches a picture document list from the server as XML, parses it into DocItem objects that each
 * carry a list of ImageItem objects, and serializes the result to a file in the cover directory so
 * it can be read back or deleted later. getNextResult calls getPictureDataFromServer, which on
 * success replaces docItemList and writes the cache, and then calls repageCount to recompute
 * pageCount. hasMore compares a call counter against that page count. The fetch, cache read, save
 * and clear methods all work on the single docItemList field.
 */
package viva.reader.system;

import android.util.Xml;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.meta.DocItem;
import viva.reader.meta.ImageItem;
import viva.reader.net.YoucanClient;
import viva.util.CacheObjectInputStream;
import viva.util.Log;

public class PictureHelper {

	private final String TAG = this.getClass().getSimpleName();
	
	private ArrayList<DocItem> docItemList;
	/**
	 * Only set here, so repageCount works from 200: with pageSize 200 that gives pageCount 1.
	 */
	private int docTotalCount = 200;
	/**
	 * Number of times hasMore has returned true; it only grows.
	 */
	private int nextCount = 0;
	/**
	 * Stays 0 until repageCount sets it.
	 */
	private int pageCount;
	// 分页大小
	private int pageSize = 200;
	/**
	 * File name appended to the cover directory path for the serialized list.
	 */
	private String saveFileName = "picture_cache";
	
	public ArrayList<DocItem> getDocItemList() {
		return docItemList;
	}

	public void setDocItemList(ArrayList<DocItem> docItemList) {
		this.docItemList = docItemList;
	}
	
	/**
	 * 初始化分页信息
	 */
	public void repageCount(){
		// Ceiling division, but only when the total is at least one page. Example: 450 / 200 = 2
		// with remainder 50, so pageCount becomes 3. A total below pageSize gives quotient 0 and
		// leaves pageCount unchanged.
		if(this.docTotalCount  /this.pageSize > 0){
			if(this.docTotalCount  > this.pageSize ){
				this.pageCount =  this.docTotalCount  / this.pageSize;
				if(this.docTotalCount  %this.pageSize >0){
					this.pageCount ++;
				}
			} else {
				this.pageCount = 1;
			}
		}
	}
	
	/**
	 * 检查是否存在下一页
	 * @return
	 */
	public boolean hasMore(){
		// Not a pure check, because each true result advances nextCount. The first call is true
		// even when pageCount is 0. With pageCount 1, the first call moves nextCount from 0 to 1
		// and returns true, and the second call returns false.
		if(nextCount == 0 || pageCount > nextCount){
			nextCount ++;
			return true;
		}
		return false;
	}

	
	/**
	 * 获取下一页数据
	 * @return
	 */
	public ArrayList<DocItem> getNextResult() {
		// pageCount is recomputed whether or not the fetch succeeds; on failure the caller gets
		// null and docItemList keeps its previous contents.
		if(getPictureDataFromServer()){
			repageCount();
			return docItemList;
		} else {
			repageCount();
		}
		return null;
	}
	
	public boolean getPictureDataFromServer(){
		boolean ret = false;
		try {

			// Always requests page "1" with pageSize items.
			String xml = YoucanClient.getPictureListInfo(String.valueOf(1),String.valueOf(this.pageSize));
			if (xml != null) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml));

				// A null list (parse error or no <docs> element) leaves docItemList and the cache
				// untouched.
				ArrayList<DocItem> list = getDocList(parser);
				if (list != null) {
					docItemList = list;
					ret = true;
					// 缓存到本地
					savePictureDateToCache(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private ArrayList<DocItem> getDocList(XmlPullParser xmlParser){
		ArrayList<DocItem> docItemList = null;
		DocItem docItem = null;
		try {
			int eventCode = xmlParser.getEventType();
			// Holds the most recent text event; each closing id, title, source or cover tag takes
			// whatever text was read last.
			String data = "";
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				
				if (eventCode == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName().toLowerCase();
					if ("docs".equals(tag)) {
						docItemList = new ArrayList<DocItem>();
					} else if ("doc".equals(tag)) {
						docItem = new DocItem();
					} else if ("imgs".equals(tag)){
						// Hands the parser to getImageList, which consumes events through </imgs>;
						// the next() below then moves past that end tag.
						docItem.setImageList(getImageList(xmlParser));
					}
					
				} else if (eventCode == XmlPullParser.TEXT) {
					data = xmlParser.getText();

				} else if (eventCode == XmlPullParser.END_TAG) {
					String tag = xmlParser.getName().toLowerCase();
					if ("id".equals(tag)) {
						docItem.setId(data);
					} else if ("title".equals(tag)) {
						docItem.setTitle(data);
					} else if ("source".equals(tag)) {
						docItem.setSource(data);
					} else if ("cover".equals(tag)) {
						docItem.setCover(data);
					} else if ("doc".equals(tag)) {
						docItemList.add(docItem);
					} else if ("docs".equals(tag)) {
						// Returns at </docs> and ignores any content after it.
						return docItemList;
					}
				}
				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error discards the partial list.
			return null;
		}
		return docItemList;
	} 
	
	private ArrayList<ImageItem> getImageList(XmlPullParser xmlParser){
		ArrayList<ImageItem> imgList = null;
		ImageItem imgItem = null;
		try {
			// Called while the parser sits on the <imgs> start tag, so the first pass creates the
			// list.
			int eventCode = xmlParser.getEventType();
			String data = "";
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				if (eventCode == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName().toLowerCase();
					if ("imgs".equals(tag)) {
						imgList = new ArrayList<ImageItem>();
					} else if ("img".equals(tag)) {
						imgItem = new ImageItem();
					} 
					
				} else if (eventCode == XmlPullParser.TEXT) {
					data = xmlParser.getText();

				} else if (eventCode == XmlPullParser.END_TAG) {
					String tag = xmlParser.getName().toLowerCase();
					if ("url".equals(tag)) {
						imgItem.setUrl(data);
						// Cleared so that text does not carry over to the next url or intro
						// element.
						data = "";
					} else if ("intro".equals(tag)) {
						imgItem.setIntor(data);
						data = "";
					} else if ("img".equals(tag)) {
						imgList.add(imgItem);
					} else if ("imgs".equals(tag)) {
						return imgList;
					}
				}
				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			// Unlike getDocList, an error here returns the images parsed so far.
			e.printStackTrace();
		}
		return imgList;
	} 
	
	
	public ArrayList<DocItem> getPictureDataFromCache(){
		File saveDirFile = new File(ProductConfiguration.getCoverDirectoryPath()
				+ saveFileName);
		if (!saveDirFile.exists()) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(saveDirFile.getAbsolutePath());
			ois = new CacheObjectInputStream(fis);
			// Replaces docItemList with the cached copy. Returns null if the file is missing or
			// cannot be read.
			docItemList = (ArrayList<DocItem>) ois.readObject();
			ois.close();
			fis.close();
			return docItemList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(ois);
			closeQuietly(fis);
		}
		return null;
	}
	
	public void savePictureDateToCache(){
		Log.d(TAG, "....save()....");
		File file = new File(ProductConfiguration.getCoverDirectoryPath()+ saveFileName);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Deletes and recreates the file so that it holds only the current list.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(docItemList);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(oos);
			closeQuietly(fos);
		}
	}
	
	/**
	 * Ignores close errors; the finally blocks call it even after the streams were already closed,
	 * which has no effect for these streams.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
	
	public void clear(){
		Log.d(TAG, "....clear()....");
		File file = new File(ProductConfiguration.getCoverDirectoryPath()+ saveFileName);
		try {
			if(file.exists()){
				file.delete();
				// The in-memory list is cleared only if the cache file existed.
				docItemList.clear();
			}
		} catch (Exception e) {
			Log.e(TAG, "[clear]", e);
		}
	}
}
