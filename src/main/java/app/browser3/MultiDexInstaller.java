package app.browser3;

import android.content.Context;

import java.io.File;
import java.util.HashSet;

/** Secondary dex installation: a runtime that loads every dex itself leaves nothing to extract. */
public final class MultiDexInstaller {
    public static final HashSet installedApks = new HashSet();
    public static boolean installed;

    public static void install(Context context, File apk, File dataDir) {
        // The set is also the lock, so the add and the flag change together.
        synchronized (installedApks) {
            // A path added twice is kept once.
            installedApks.add(apk.getAbsolutePath());
            installed = true;
        }
    }
}
