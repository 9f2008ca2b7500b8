package app.browser2;

import java.util.Hashtable;

/** The in-memory copy of the app's preferences; AppState fills it when the app starts. */
public final class PrefsRegistry {
    /**
     * Each Hashtable call is synchronized, and null keys or values throw.
     */
    public static final Hashtable values = new Hashtable();
}
