/*
 * Checked exception for magazine loading failures; TaskManager turns one into an error message for
 * the page.
 */
package viva.android.player;

/**
 * 电子杂志异常类
 */
public class ZineException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZineException() {
        super();
    }

    public ZineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ZineException(Throwable throwable) {
        // Uses the cause's toString as the message, or null when there is no cause.
        super(throwable == null ? null : throwable.toString(), throwable);
    }

    public ZineException(String detailMessage) {
        super(detailMessage);
    }

}
