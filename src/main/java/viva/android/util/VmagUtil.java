/*
 * Finds an article's content images and copies bundled CSS and JavaScript into an article cache
 * directory. getFilterArticleImages lists the folder holding a cover thumbnail and keeps image
 * files whose names do not start with ym or yj, sorted by name and returned as full paths.
 * copyX1Assets and copyX2Assets load classpath resources through copyAssets, which writes them
 * with FileUtil.saveFile; a failure is logged and returned as false.
 */
package viva.android.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import viva.util.Log;

public class VmagUtil {
	
	private static final String TAG = VmagUtil.class.getSimpleName();
	
	public static final String FLAG_YM = "ym"; //杂志logo
	
	public static final String FLAG_YJ = "yj"; //文章封面

	/**
	 * Returns null for a null path, a path without a separator, or a folder that does not exist.
	 * For example, /x/1/compute.jpg lists /x/1 and returns entries such as /x/1/a.jpg.
	 */
	public static String[] getFilterArticleImages(String coverThumb){
		String[] images = null;
		if(coverThumb == null){
			return images;
		}
		//coverThumb 样例  /mnt/sdcard/mobileResource/1332127086953/compute.jpg
		int pos = coverThumb.lastIndexOf(File.separator);
		if(pos != -1){
			String dirName = coverThumb.substring(0,pos);
			File dir = new File(dirName);
			if(dir.exists() && dir.isDirectory()){
				images = dir.list(new CustomFilter());
				
				if (images != null) {
					Arrays.sort(images); // in the order of their names, not the folder's
					for (int i = 0; i < images.length; i++) {
						images[i] = dirName + File.separator + images[i];
					}
				}
			}
		}
		return images;
	}

	
	static class CustomFilter implements FilenameFilter{
		@Override
		public boolean accept(File dir, String filename) {
			// Extension matching is case-sensitive, while the ym/yj prefix check lowercases the
			// name first, so YM1.jpg is excluded and a.JPG is not accepted.
			boolean pic = filename.endsWith(".jpg") 
					|| filename.endsWith(".png") 
					|| filename.endsWith(".bmp")
					|| filename.endsWith(".webp");
			
			return pic && isContentImage(filename);
		}
		
	}
	
	private static boolean isContentImage(String filename){
		if(filename != null){
			String filenameStr = filename.toLowerCase(Locale.getDefault());
			return !filenameStr.startsWith(FLAG_YM) && !filenameStr.startsWith(FLAG_YJ);
		}
		return false;
	}
	
	/**
	 * 从assets中拷贝文件到destDir
	 * @param destDir 目标目录
	 * @param srcAssetsPath  源样式文件assets路径
	 * @param destFileName 拷贝的文件名字 比如x1.css
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static void copyAssets(File destDir,String srcAssetsPath,String destFileName) throws ClassNotFoundException,IOException{
		// An existing target is deleted first. saveFile then creates the parent directories, so a
		// destFileName with a subfolder such as js/viva_X1_action.js works.
		File file = new File(destDir.getAbsoluteFile() + File.separator + destFileName);
		if (file.exists()){
			file.delete();
		}
		
		InputStream is = null;
		// Resource paths are absolute on the classpath, for example /assets/css/x1.css.
		try {
			is = VmagUtil.class.getResource(srcAssetsPath).openStream();
			FileUtil.saveFile(is, file);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 拷贝的X1资源的css和js到文章缓存目录中
	 * @param file
	 */
	public static boolean copyX1Assets(File file){
		//删除以前目录中存在的x1.css和x1.js文件
		File x1css = new File(file, "x1.css");
		x1css.delete();
		
		File x1js = new File(file, "x1.js");
		x1js.delete();
		
		boolean succ = true;
		try {
			// If the CSS copy throws, the JS copy is skipped and false is returned.
			copyAssets(file, "/assets/css/x1.css", "x1.css");
			copyAssets(file, "/assets/js/x1.js", "x1.js");
		} catch (ClassNotFoundException e) {
			succ = false;
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			succ = false;
			Log.e(TAG, e.getMessage());
		}
		return succ;
	}
	
	public static boolean copyX2Assets(File file){
		boolean succ = true;
		try {
			// The script is written to a js subfolder of the given directory.
			copyAssets(file, "/assets/js/viva_X1_action.js", "js/viva_X1_action.js");
		} catch (ClassNotFoundException e) {
			succ = false;
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			succ = false;
			Log.e(TAG, e.getMessage());
		}
		return succ;
	}
}
