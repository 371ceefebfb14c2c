package viva.android.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers of the magazine container format (big-endian, as java.io.DataOutput writes them)
 * and whole blocks from streams.
 */
public class BytesUtil {

	public static short getShort(byte[] buf, int off) {
		return (short) (((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff));
	}

	public static int getInt(byte[] buf, int off) {
		return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16)
				| ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
	}

	/** Exactly len bytes from the stream, or null when it ends before that. */
	public static byte[] readBytes(InputStream in, int len) throws IOException {
		byte[] buf = new byte[len];
		int done = 0;
		while (done < len) {
			int n = in.read(buf, done, len - done);
			if (n < 0) {
				return null;
			}
			done += n;
		}
		return buf;
	}
}
