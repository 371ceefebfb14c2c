/*
 * Holds the app's push-message permission name as a string constant.
 */
package solnorix.reader;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="solnorix.reader.permission.JPUSH_MESSAGE";
    }
}
