package viva.android.vmag;

/**
 * Reads a container already held in memory, such as one article of a vx2 magazine.
 */
public class ByteArrayReader implements VMagReader {

	private byte[] mData;

	public ByteArrayReader(byte[] data) {
		mData = data;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		if (mData == null || offset < 0 || length < 0 || (long) offset + length > mData.length) {
			return null;
		}
		byte[] buf = new byte[length];
		System.arraycopy(mData, offset, buf, 0, length);
		return buf;
	}
}
