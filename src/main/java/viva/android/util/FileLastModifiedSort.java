/*
 * Lists a directory's entries as absolute paths, oldest-modified first. Returns null when the path
 * is not a directory or cannot be listed.
 */
package viva.android.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileLastModifiedSort {
	public static ArrayList<String> sort(String filepath){
		File mFile = new File(filepath);
		File[] files = mFile.listFiles();
		ArrayList<String> mArrayList = null ;
		if(files == null){
			return null;
		}else{
			Arrays.sort(files, new LastModifiedFileComparator());
			mArrayList = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				mArrayList.add(files[i].getAbsolutePath());
			}
		}
		return mArrayList;
	}
	
	public static class LastModifiedFileComparator implements Comparator<File> {  
	     @Override  
	     public int compare(File object1, File object2) { 
	         // Mapping the sign of the long difference avoids the overflow that casting it
	         // straight to int could cause.
	         long diff = object1.lastModified() - object2.lastModified();  
	         return diff < 0 ? -1 : (diff > 0 ? 1 : 0);  
	     }  
	}
	
}
