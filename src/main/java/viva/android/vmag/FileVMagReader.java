/*
 * Returns exactly the requested bytes of a file on disk, or null. Each call opens the file, checks
 * the range against its current length, seeks, reads fully and closes the file in finally.
 */
package viva.android.vmag;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import viva.util.Log;

/**
 * Reads a downloaded magazine file; the file is opened for each read, so nothing stays open.
 */
public class FileVMagReader implements VMagReader {

	private static final String TAG = FileVMagReader.class.getSimpleName();

	private File mFile;

	public FileVMagReader(File file) {
		mFile = file;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		if (offset < 0 || length < 0) {
			return null;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(mFile, "r");
			// The sum is taken as a long so that a large offset plus length cannot wrap to a
			// negative int and pass the check.
			if ((long) offset + length > raf.length()) {
				return null;
			}
			byte[] buf = new byte[length];
			raf.seek(offset);
			raf.readFully(buf);
			return buf;
		} catch (IOException e) {
			Log.e(TAG, "read " + mFile + " fail: " + e);
			return null;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					Log.e(TAG, "close " + mFile + " fail: " + e);
				}
			}
		}
	}
}
