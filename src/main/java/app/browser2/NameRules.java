package app.browser2;

import android.app.Activity;
import android.widget.Toast;

import java.util.Hashtable;

/** What the download code knows of file names: names sent by servers, and the extensions looked for in URLs. */
public final class NameRules {
    public static int screenWidth;
    /**
     * Maps a URL to the file name its server sent. Hashtable rejects null keys and values.
     */
    public static final Hashtable knownNames = new Hashtable();
    public static final String[] primaryExtensions = {".apk", ".zip", ".rar", ".pdf", ".exe"};
    public static final String[] secondaryExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".mp3", ".mp4",
            ".avi", ".mkv", ".flv", ".wav", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".txt"};

    public static void put(String url, String value) {
        knownNames.put(url, value);
    }

    public static void showMessage(Activity activity, String text) {
        // Posted to the UI thread, so callers may be on any thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }
}
