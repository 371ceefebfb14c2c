/*
 * Supplies search tags from a server list, a local cache file or a built-in string array.
 * getTagsFromServer fetches and parses the list and, when it holds at least one tag, rewrites the
 * cache. getTagsFromCache reads that cache back and falls back to the built-in hot keys when
 * nothing could be read. The cache is a stream of serialized objects, one SearchTagItem each.
 */
package viva.reader.search;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.SearchTagHandler;
import viva.reader.meta.SearchTagItem;
import viva.reader.net.YoucanClient;
import viva.reader.system.Constant;

import solnorix.reader.R;

public class SearchTagHelper {
	private static final String TAG_CACHE_FILE_NAME = "search_tags";
	private static final String INTERFACE_SEARCH_TAG = Constant.VMAG_SERVICE_PORT + "andrd_getTagList.jsp?";
	
	private Context mContext;
	
	public SearchTagHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Never returns null. Any read or class error ends the reading and keeps the tags already
	 * read.
	 */
	public List<SearchTagItem> getTagsFromCache() {
		List<SearchTagItem> tags = new ArrayList<SearchTagItem>();
		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput(TAG_CACHE_FILE_NAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object object = null;
			// cacheTags writes the tags one after another with no end marker. Reading therefore
			// ends when readObject reaches the end of the stream and throws EOFException, an
			// IOException caught below.
			while(true){
				object = ois.readObject();
				if(object == null){
					break;
				}
				tags.add((SearchTagItem) object);
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An empty cache, a missing file or a failed read all give the built-in names, with no
		// color set.
		if(tags.isEmpty()){
			String[] names = mContext.getResources().getStringArray(R.array.init_search_hotkey);
			for(String name : names){
				SearchTagItem tag = new SearchTagItem();
				tag.setName(name);
				tags.add(tag);
			}
		}
		
		return tags;
		
	}
	
	/**
	 * Returns null when the request or the parsing fails or when the list is empty, so callers
	 * need another source such as getTagsFromCache. Only a non-empty list replaces the cache.
	 */
	public List<SearchTagItem> getTagsFromServer(){
		String xmlStr = YoucanClient.sendForXMLString(INTERFACE_SEARCH_TAG);
		if(xmlStr != null){
			try {
				SearchTagHandler handler = CommonUtils.parseXml(xmlStr, SearchTagHandler.class);
				if(handler != null){
					List<SearchTagItem> tags = handler.getSearchTags();
					if(tags != null && !tags.isEmpty()){
						cacheTags(tags);
						return tags;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void cacheTags(List<SearchTagItem> tags){
		FileOutputStream fos = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces the file rather than appending to it,
			// so each call leaves only the latest list.
			fos = mContext.openFileOutput(TAG_CACHE_FILE_NAME, 0);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			for(SearchTagItem tag : tags){
				oos.writeObject(tag);
			}
			// push buffered object data to the file before it is closed
			oos.flush();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
