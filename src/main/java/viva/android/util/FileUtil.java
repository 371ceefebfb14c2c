/*
 * Writes streams and byte arrays to files, inflates zlib-compressed data, deletes directory trees,
 * extracts file suffixes and builds photo file names from an MD5 of the path. Each file writer
 * first calls createParentDir so the target's directories exist, and then truncates and overwrites
 * the file. genSavePhotoFileName combines MD5.md5 with getFileSuffix, and getSavePhotoDir returns
 * the gallery folder on mounted external storage.
 */
package viva.android.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import viva.util.Log;
import viva.util.MD5;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();
	public static final String VIVA_SAVE_PHOTO_DIR = "/DCIM/viva-pics";
	
	/**
	 * Copies at most len bytes from input and returns true only if exactly len bytes were written.
	 * For example, with len 25000 it reads in chunks of up to 10240 bytes, and a stream that ends
	 * at 20000 bytes returns false. The input stream is left open.
	 */
	public static boolean saveFile(InputStream input, int len, File file) throws IOException {
		boolean succ = false;
		
		createParentDir(file);
		
		FileOutputStream fOutput = new FileOutputStream(file, false);
		
		byte[] buf = new byte[10 * 1024];
		int hasRead = 0;
		int total = 0;
		
		try {
			while (true) {
				int needRead = len - total;
				hasRead = input.read(buf, 0, Math.min(needRead, buf.length));
				// The loop stops at end of stream or once len bytes have been written.
				if (hasRead == -1 || total >= len) {
					break;
				}
				
				fOutput.write(buf, 0, hasRead);
				total += hasRead;
			}
		}finally {
			fOutput.close();
		}
		
		if (total == len) {
			succ = true;
		}
				
		return succ;
	}
	
	/**
	 * Copies input until end of stream with no length limit; the caller closes input.
	 */
	public static void saveFile(InputStream input, File file) throws IOException {
		createParentDir(file);
		
		FileOutputStream fOutput = new FileOutputStream(file, false);
		
		byte[] buf = new byte[10 * 1024];
		int hasRead = 0;
		
		try {
			while (true) {
				hasRead = input.read(buf, 0,  buf.length);
				if (hasRead == -1) {
					break;
				}
				
				fOutput.write(buf, 0, hasRead);
			}
		}finally {
			fOutput.close();
		}
	}
	
	public static void saveFile(File file, byte[] buf, int offset, int length) throws IOException {
		createParentDir(file);
		
		FileOutputStream fos = new FileOutputStream(file, false);
		
		try {
			fos.write(buf, offset, length);
		}finally {
			fos.close();
		}
	}
	
	/**
	 * Reads len compressed bytes from input, inflates them and writes the result to fos, which is
	 * left open for the caller. If BytesUtil.readBytes returns null, nothing is written.
	 */
	public static void saveDecompressFile(InputStream input, int len, FileOutputStream fos) throws IOException {
		byte[] bytes = BytesUtil.readBytes(input, len);
		if (bytes == null) {
			return;
		}
		long start = System.currentTimeMillis();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		InflaterInputStream iis = new InflaterInputStream(bais);
		
		byte[] buf = new byte[10 * 1024];
		int hasRead = 0;
		
		while (true) {
			hasRead = iis.read(buf);
			if (hasRead == -1) {
				break;
			}
			fos.write(buf, 0, hasRead);
		}
		
		long end = System.currentTimeMillis();
		long d = end - start;
		Log.d("time", String.valueOf(d) + "ms");
		
		bais.close();
	}

	/**
	 * Keeps the path up to and including the last separator, so /a/b/c.txt gives /a/b/. Returns
	 * true if the directory already exists or mkdirs succeeds.
	 */
	public static boolean createParentDir(File file) {
		String fileName = file.getAbsolutePath();
		String parentDirName = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1);
		File parentDir = new File(parentDirName);
		if (!parentDir.exists()) {
			return parentDir.mkdirs();
		}else {
			return true;
		}
	}
	
	/**
	 * Deletes depth-first, removing children before their directory, because a non-empty directory
	 * cannot be deleted; failed deletes are ignored.
	 */
	public static void deleteFileTree(File f){
		
		if(!f.exists())
			return;
			
		if(f.isFile()){
			f.delete();
		}else if(f.isDirectory()){
			File[] files = f.listFiles();
			if(files.length == 0){
				f.delete();
				return;
			}
				
			for(int i = 0;i < files.length;i++){
				deleteFileTree(files[i]);
			}
			
			f.delete();
		}
		
	}
	
	public static String getFileSuffix(File file){
		if(file == null){
			throw new NullPointerException("file == null");
		}
		String suffix = "";
		String fName = file.getName();
		// The suffix keeps its dot, so photo.jpg gives .jpg; a name without a dot gives an empty
		// string.
		int startIndex = fName.lastIndexOf(".");
		if(startIndex != -1){
			suffix = fName.substring(startIndex);
		}
		Log.d(TAG, "getFileSuffix:" + "filename=" + fName + "," + "suffix=" + suffix);
		return suffix;
	}
	
	/**
	 * String 必须是格式化过的完整的文件路径，比如/mnt/sdcard/a.wbmp，最好是调用 exist函数看是否存在
	 * @param filename  完整的文件名
	 * @return
	 */
	public static String getFileSuffixFromString(String filename){
		// An empty string also throws NullPointerException; the suffix is taken from the last dot
		// in the whole string.
		if(filename == null || TextUtils.isEmpty(filename)){
			throw new NullPointerException("file == null");
		}
		String suffix = "";
		int startIndex = filename.lastIndexOf(".");
		if(startIndex != -1){
			suffix = filename.substring(startIndex);
		}
		Log.d(TAG, "getFileSuffix:" + "filename=" + filename + "," + "suffix=" + suffix);
		return suffix;
	}
	
	public static File getSavePhotoDir(){
		File ret = null;
		// Returns null when external storage is not mounted or the folder is missing and cannot be
		// created.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			ret = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + VIVA_SAVE_PHOTO_DIR);
			if(!ret.exists() && !ret.mkdirs()){
				ret = null;
			}
		}
		return ret;
	}
	
	public static String genSavePhotoFileName(String path){
		File file = new File(path);
		if(!file.exists()){
			return null;
		}
		String suffix = FileUtil.getFileSuffix(file);
		// The name is the MD5 of the source path plus its suffix, so the same path always maps to
		// the same name; a missing source file gives null.
		return MD5.md5(path) + suffix;
	}
	
	/**
	 * 根据path进行md5,如果文件存在，则返回md5值,否则直接返回null
	 * @param path
	 * @return
	 */
	public static String genSavePhotoFileNameWithoutSuffix(String path){
		File file = new File(path);
		if(!file.exists()){
			return null;
		}
		return MD5.md5(path);
	}
	
	/**
	 * @param srcFile   the src file
	 * @param destPath  the dest file path
	 * @return true is succ, false if not 
	 */
	public static boolean copyFile(File srcFile,String destPath){
		// Returns false on any IOException while opening, reading or writing. Both streams are
		// closed in finally, and an error while closing is only logged.
		if(srcFile ==null || destPath == null){
			throw new NullPointerException("srcFile ==null || destPath == null");
		}
		boolean succ = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			 fis = new FileInputStream(srcFile);
			 fos = new FileOutputStream(new File(destPath));
			 
			 byte[] buf = new byte[10240];
			 while(true){
				 int hasRead = fis.read(buf);
				 if(hasRead == -1){
					 break;
				 }
				 fos.write(buf,0,hasRead);
			 }
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			succ = false;
		}finally{
			try {
				if(fis != null){
					fis.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			}
		}
		return succ ;
	}
}
