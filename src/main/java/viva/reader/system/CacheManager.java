/*
 * Stores cache entries as files named by a cache id under the configured cache directory, either
 * as raw text or as Externalizable objects, and reads them back. getFromCache reads object entries
 * with an optional age limit taken from the file's modification time, which updateTimestamp can
 * refresh, and saveToCache writes the matching format. Other helpers resolve File handles in the
 * SD-card or phone cache directories and build the file names used for comment and channel pages.
 */
package viva.reader.system;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import viva.util.CacheObjectInputStream;

public class CacheManager {
	
	/**
	 * Fills obj from the cached file and returns true; it returns false when the file is missing,
	 * too old or fails to read.
	 */
	public  boolean getFromCache(Externalizable obj, String cacheID, int timeoutMin){
		
		String cacheDir = ProductConfiguration.getCacheDirectoryPath();
		File file = new File(cacheDir + cacheID);
		Calendar c = Calendar.getInstance();
		// c becomes now minus timeoutMin minutes, which is the oldest modification time still
		// accepted.
		c.add(Calendar.MINUTE, -timeoutMin);
		try {
			
			if (file.exists()){
				
				// A timeoutMin below 1 disables expiry. Otherwise, with 30 for example, a file
				// changed 20 minutes ago is read and one changed 40 minutes ago is not.
				if((timeoutMin < 1) || (file.lastModified() >= c.getTimeInMillis())){
					
					FileInputStream fis = new FileInputStream(file);
					try {
					ObjectInputStream input = new CacheObjectInputStream(fis);
					obj.readExternal(input);
					if (fis != null)
						fis.close();
					if (input != null)
						input.close();
					return true;
					} finally {
						fis.close();
					}
				}
				
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	public static File getCacheFile(String cacheID){
		ProductConfiguration.checkSdCard();
		String cacheDir = ProductConfiguration.getCacheDirectoryPath();
		File f = new File(cacheDir + cacheID);
		// Returns null when the entry does not exist, unlike getFileInCache, which returns the
		// File either way.
		if(!f.exists())
			f = null;
		return f;
	}
	public static File getPhoneCacheFile(String cacheID){
		String cacheDir = ProductConfiguration.getPhoneCacheDirectoryPath();
		File f = new File(cacheDir + cacheID);
		return f;
	}
	
	public static File getFileInCache(String cacheID){
		ProductConfiguration.checkSdCard();
		String cacheDir = ProductConfiguration.getCacheDirectoryPath();
		File f = new File(cacheDir + cacheID);
		return f;
	}
	
	public static File getFileInPhoneCache(String cacheID){
		String cacheDir = ProductConfiguration.getPhoneCacheDirectoryPath();
		File f = new File(cacheDir + cacheID);
		return f;
	}
	
	public static String getFromCache(String cacheID){
		String contents = null;
		String cacheDir = ProductConfiguration.getCacheDirectoryPath();
		File file = new File(cacheDir + cacheID);
		// A missing entry yields null, and a read error also yields null through the catch.
		if (!file.exists())
			return null;
		try{
			FileInputStream fileinput = new FileInputStream(file);
			// Sizes the buffer from available() and decodes with the platform default charset,
			// matching the default-charset getBytes used by saveToCache(String, String).
			byte[] bs = new byte[fileinput.available()];
			fileinput.read(bs);
			contents = new String(bs);
			fileinput.close();
		}catch(Exception ex){
			contents = null;
		}
		return contents;
	}
	
	public static void saveToCache(String cacheID, String content){
		String cacheDir = ProductConfiguration.getCacheDirectoryPath();
		File f = new File(cacheDir + cacheID);
		if (f.exists())
			f.delete();
		// Write errors are ignored, so a failed save can leave no file or a partial one.
		try{
			FileOutputStream fos = new FileOutputStream(f);
			fos.write((content).getBytes());
			fos.close();
		}catch(Exception ex){
		}
	}
	
	public  void saveToCache(String cacheID, Externalizable obj){
		File f = new File(ProductConfiguration.getCacheDirectoryPath() + cacheID);
		if (f.exists())
			f.delete();
		try{
			FileOutputStream fos = new FileOutputStream(f);
			try {
			ObjectOutputStream output = new ObjectOutputStream(fos);
			obj.writeExternal(output);
			
			if(output != null){
				output.flush();
				output.close();
			}
			if (fos != null)
				fos.close();
			} finally {
				fos.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// Deletes the partly written file so that a later getFromCache does not try to read
			// it.
			f.delete();
		}
	}
	
	public void updateTimestamp(String cacheID){
		// Joins directory and id with an explicit slash, unlike the other lookups, which
		// concatenate them directly. Resetting the modification time restarts the age limit
		// checked in getFromCache.
		File f = new File(ProductConfiguration.getCacheDirectoryPath() + "/" + cacheID);
		if (f.exists())
			f.setLastModified(System.currentTimeMillis());
	}

	public static String getCommentsFilePath(String vmagid, int pagesize, int pageno){
		StringBuilder sb = new StringBuilder();
		// Example: vmagid "12", pagesize 25 and pageno 1 give "cmt12_25_1.xml".
		sb.append("cmt").append(vmagid);
		sb.append("_").append(pagesize);
		sb.append("_").append(pageno);
		sb.append(".xml");
		return sb.toString();
	}
	
	public static String getChannelFilePath(String channelid, int pagesize, int pageno){
		StringBuilder sb = new StringBuilder();
		// Uses the same layout with a "chnl" prefix, e.g. "chnl7_25_2.xml" for channel "7", size
		// 25, page 2.
		sb.append("chnl").append(channelid);
		sb.append("_").append(pagesize);
		sb.append("_").append(pageno);
		sb.append(".xml");
		return sb.toString();
	}

}
