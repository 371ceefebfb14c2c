package viva.android.newmag;

/**
 * A magazine container that cannot be read or does not follow the format.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String detailMessage) {
		super(detailMessage);
	}

	public ParserException(Throwable throwable) {
		super(throwable);
	}
}
