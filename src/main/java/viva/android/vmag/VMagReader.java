package viva.android.vmag;

/**
 * Random access to the bytes of a magazine file, wherever it is held.
 */
public interface VMagReader {

	/**
	 * @return exactly length bytes from the absolute offset, or null when they cannot be read
	 */
	public byte[] getBytes(int offset, int length);
}
