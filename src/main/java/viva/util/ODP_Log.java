/*
 * Writes newline-terminated text messages to log files in a vivalog folder on device storage and
 * formats the current time for log entries. Each write returns true on success and false on an I/O
 * error. Each write opens and closes its own stream, so no state is kept between calls.
 */
package viva.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ODP_Log {
	public static boolean logToFile(String message){
		message += "\n";
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vivalog");
		if(!path.exists()){
			path.mkdirs();
		}
		File recordFile = new File(path, "odp.log");
		FileOutputStream fileOutputStream = null;
		try {
			// Append mode, so every call adds one more line to the end of odp.log.
			fileOutputStream = new FileOutputStream(recordFile, true);
			fileOutputStream.write(message.getBytes());
			return true;
		} catch (IOException e){
			e.printStackTrace();
			return false;
		} finally{
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean logToFile(String message, String fileName){
		message += "\n";
		File path = new File("/sdcard/vivalog");
		if(!path.exists()){
			path.mkdirs();
		}
		// A null name falls back to a file literally called fileName.
		File recordFile = new File(path, fileName != null ? fileName : "fileName");
		if(!recordFile.exists()){
			try {
				recordFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fileOutputStream = null;
		try {
			// Append is false, so the file is truncated on each call and holds only the latest
			// message.
			fileOutputStream = new FileOutputStream(recordFile, false);
			fileOutputStream.write(message.getBytes());
			return true;
		} catch (IOException e){
			e.printStackTrace();
			return false;
		} finally{
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String formatCurDate()
	{
		// Date and time are separated by three spaces, with 24-hour hours.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss",Locale.CHINA);

		return format.format(new Date());
	}
}
