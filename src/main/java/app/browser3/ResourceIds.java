/*
 * Holds a shared zero-length int array; its static block only calls emptyString.
 */
package app.browser3;

public abstract class ResourceIds {
    public static final int[] emptyIntArray = {};

    static {
        emptyString();
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }
}
