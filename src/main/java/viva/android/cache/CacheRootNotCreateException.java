/*
 * Checked exception thrown by CacheManager's constructor when storage has under 20 MB free or the
 * cache directory cannot be made.
 */
package viva.android.cache;

public class CacheRootNotCreateException extends Exception {
	private static final long serialVersionUID = 1L;

	public CacheRootNotCreateException() {

	}

	/**
	 * @param detailMessage
	 */
	public CacheRootNotCreateException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 */
	public CacheRootNotCreateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * @param throwable
	 */
	public CacheRootNotCreateException(Throwable throwable) {
		// The message is the cause's toString, or null when no cause is given.
		super((throwable == null ? null : throwable.toString()), throwable);
	}

}
