/*
 * Appends timestamped lines to a log file on external storage through a lazily created singleton.
 * The first instance call creates the folder and a fresh file named after the current time;
 * clearinstance drops the singleton so the next instance call starts a new file. Each d call opens
 * the file in append mode, writes one line and closes it.
 */
package viva.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log2File {

    private static Log2File log = null;
    File forder = new File("/sdcard/vivalog");
    File mFile;

    /**
     * Later calls return the same object until clearinstance clears it.
     */
    public static Log2File instance() {
        if (log == null) {
            log = new Log2File();
        }
        return log;
    }

    public static void clearinstance() {
        if (log != null) {
            log = null;
        }
    }

    private Log2File() {

        if (!forder.exists()) {
            // mkdir creates only the last directory, so this relies on the parent already
            // existing.
            forder.mkdir();
        }

        // Names are to the second and use 24-hour hours, so 09:15:00 and 21:15:00 give distinct
        // names. An existing file of that name is deleted and recreated empty.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date(System.currentTimeMillis()));
        mFile = new File("/sdcard/vivalog/viva" + date + ".log");

        if (mFile.exists()) {
            mFile.delete();
        }

        try {
            mFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes epoch milliseconds then [type][key][msg] and CRLF in UTF-8; d("I","net","ok") at time
     * 1000 writes "1000[I][net][ok]\r\n". Opening per call keeps no stream open between calls.
     */
    public void d(String type, String key, String msg) {

        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(mFile, true);
                fos.write(new StringBuffer().append(System.currentTimeMillis())
                        .append("[").append(type)
                        .append("][").append(key).append("]")
                        .append("[").append(msg).append("]").append("\r\n")
                        .toString().getBytes("utf-8"));
                fos.flush();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {

            // Closing in finally releases the stream even after a failed write.
            if (fos != null) {;
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
