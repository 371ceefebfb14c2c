/*
 * Fetches topic data from the server as XML, parses it with TopicContentHandler and caches the
 * result as a serialized TopicInfo in a phone cache file. Topic files are named "topic" plus an id
 * and module ("more") files "modlue" plus an id. The public getters choose between network and
 * cache: the variants with a network flag try the server first and fall back to the file, while
 * the others read the file first and go to the server when needed. The server fetches write the
 * cache through save(); the file readers only read it.
 */
package viva.reader.system;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.TopicContentHandler;
import viva.reader.meta.TopicInfo;
import viva.reader.net.YoucanClient;
import viva.util.CacheObjectInputStream;
import viva.util.Log;

public class TopicHelperNew {
	private static final String TAG = TopicHelperNew.class.getSimpleName();
	  
	  /**
	   * Sends only moduleid and version to the server; topicId plays no part in the request. A
	   * null moduleid, a failed request or a failed parse all give null. A topic that has blocks
	   * is saved under "topic" plus the parsed topic's own id, not the topicId argument.
	   */
	  private TopicInfo getTopicDataFromeServer(String moduleid,String topicId, String version)
	  {
	    String topicStr = null;
	    TopicInfo topicInfo = null;
	    if (moduleid == null) {
	      return null;
	    }
	    try {
	    	topicStr  = YoucanClient.getTopicInfo(moduleid,version);
	    } catch (Exception e) {
	      Log.e(TAG, "[getTopicData====]", e);
	    }
	    Log.d(TAG, "[getTopicData]" + topicStr);
	    if (topicStr!= null) {
	      try
	      {
	        topicStr  = topicStr.trim();
	        TopicContentHandler topicContent = 
	          CommonUtils.parseXml(topicStr, TopicContentHandler.class);
	        if (topicContent != null)
	          topicInfo = topicContent.topicInfo;
	      }
	      catch (Exception e) {
	        Log.e(TAG, "[getTopicData]", e);
	      }
	    }
	    // only topics with blocks are cached; save() ignores a null topicInfo
	    if ((topicInfo != null) && (topicInfo.topicBlocks.size() <= 0))
	    {
	    	return topicInfo;
	    }else{
	       save(topicInfo, false);
	    }
	    return topicInfo;
	  }
	/**
	 * Network first: with the network flag set, a server result is returned as is, and the cached
	 * file is read only when the fetch gives null or the flag is false.
	 */
	public TopicInfo getTopicInfo(String moduleid,String topicId, String version, boolean isNetWorkAvailable){
		TopicInfo info = null;
		if (isNetWorkAvailable) {
			info = getTopicDataFromeServer(moduleid, topicId, version);
		}
		if (info == null) {
			info = getTopicFromFileById(topicId);
		}

		return info;
	}
  /**
   * Cache first: the file is kept unless its version is non-null and differs from the requested
   * one. For example, cached "3" and requested "4" trigger a fetch whose result replaces the
   * cached one even when that result is null. A cached version of null is never refreshed.
   */
  public TopicInfo getTopicInfo(String moduleid,String topicid, String version)
  {
	    TopicInfo info = getTopicFromFileById(topicid);
		if(info == null){
			info = getTopicDataFromeServer(moduleid,topicid, version);
		}else if(info.getVersion() != null && !info.getVersion().equals(version)){
			info = getTopicDataFromeServer(moduleid,topicid, version);
		}
		return info;
  }
  /**
   * Same network-first order as getTopicInfo, but for the module list stored under the "modlue"
   * file name.
   */
  public TopicInfo getTopicMore(String moduleid, String version, boolean isNetWorkAvailable){
		TopicInfo info = null;
		if (isNetWorkAvailable) {
			info = getTopicMoreDataFromeServer(moduleid, version);
		}
		if (info == null) {
			info = getTopicMoreFromFileById(moduleid);
		}
		return info;
  }
  /**
   * The cached file is read, but both branches then fetch from the server. The result is therefore
   * always the server's, null when that request or its parse fails.
   */
  public TopicInfo getTopicMore(String moduleid, String version){
	  TopicInfo info = getTopicMoreFromFileById(moduleid);
		if(info == null){
			info = getTopicMoreDataFromeServer(moduleid, version);
		}else{
			info = getTopicMoreDataFromeServer(moduleid, version);
		}
		return info;
  }
  /**
   * Only moduleid is sent; version is accepted but not passed to the request. The result is saved
   * with ismore set, so the file name uses the first block's id.
   */
  private TopicInfo getTopicMoreDataFromeServer(String moduleid, String version)
  {
	  String topicStr = null;
	  TopicInfo topicInfo = null;
	  if (moduleid == null) {
	    return null;
	  }
	  try {
		  topicStr  = YoucanClient.getTopicMore(moduleid);
	    } catch (Exception e) {
	      Log.e(TAG, "[getTopicData====]", e);
	    }
	    Log.d(TAG, "[getTopicData]" + topicStr);
	    if (topicStr!= null) {
	      try
	      {
	    	  topicStr  = topicStr.trim();
	        TopicContentHandler topicContent = 
	          CommonUtils.parseXml(topicStr, TopicContentHandler.class);
	        if (topicContent != null)
	          topicInfo = topicContent.topicInfo;
	      }
	      catch (Exception e) {
	        Log.e(TAG, "[getTopicData]", e);
	      }
	    }
	    // only topics with blocks are cached; save() ignores a null topicInfo
	    if ((topicInfo != null) && (topicInfo.topicBlocks.size() <= 0))
	    {
	    	return topicInfo;
	    }else{
	       save(topicInfo, true);
	    }
	    return topicInfo;
  }
  private TopicInfo getTopicFromFileById(String id){
	    String filename = "topic" + id;
	    return getTopicFromFile(filename);
  }

  private TopicInfo getTopicMoreFromFileById(String id){
	    String filename = "modlue" + id;
	    return getTopicFromFile(filename);
  }
  /**
   * Deserializes through CacheObjectInputStream. A missing file or any read or cast error gives
   * null, logged at debug level. The finally block closes both streams again, which closeQuietly
   * tolerates.
   */
  private TopicInfo getTopicFromFile(String filename){
	  TopicInfo topicInfo = null;
		File file = CacheManager.getPhoneCacheFile(filename);
		ObjectInputStream oip = null;
		FileInputStream in = null;
		if ((file != null) && (file.exists()))
		{
			try {
			    in = new FileInputStream(file);
			    oip = new CacheObjectInputStream(in);
			    topicInfo = (TopicInfo)oip.readObject();
		      
			    oip.close();
			    in.close();
			} catch (Exception e) {
			    Log.d(TAG, "getTopicFromFile error" + e.getMessage());
			} finally {
			    closeQuietly(oip);
			    closeQuietly(in);
			}
		}
		return topicInfo;
  }
  
  /**
   * Returns without writing when the topic or its id is null. The "more" file is keyed by the
   * first block's id and the topic file by the topic id. Write errors are logged and leave
   * whatever state the file reached.
   */
  private void save(TopicInfo topicInfo, boolean ismore)
  {
	String id = null;
	ObjectOutputStream oot = null;
	FileOutputStream out = null;
	if ((topicInfo == null) || (topicInfo.getId() == null)) {
	  return;
	}
	if (topicInfo.topicBlocks != null && !topicInfo.topicBlocks.isEmpty()) {
		  id = topicInfo.topicBlocks.get(0).getId();
	}
	try
	{
	  File file;
	  if(ismore)
		  file = CacheManager.getPhoneCacheFile("modlue" + id);
	  else
		  file = CacheManager.getPhoneCacheFile("topic" + topicInfo.getId());
      if ((file != null) && (file.exists()))
      {
        // Removes the previous cache file so the newly written object fully replaces it.
        file.delete();
      }
	  file.createNewFile();
	  out = new FileOutputStream(file);
	  oot = new ObjectOutputStream(out);
	  oot.writeObject(topicInfo);
	  oot.flush();
	  oot.close();
	  out.close();
	}
	catch (Exception e) {
	  Log.e(TAG, "save error", e);
	}
	finally {
	  closeQuietly(oot);
	  closeQuietly(out);
	}
  }

  /**
   * Close failures are swallowed so cleanup in finally blocks cannot throw.
   */
  private static void closeQuietly(Closeable c) {
	if (c != null) {
	  try {
		c.close();
	  } catch (Exception e) {
	  }
	}
  }

}
