/*
 * Receives MediaScannerConnection's scan-completion callback and writes two debug log lines under
 * one tag. The first holds the scanned path between a prefix and a suffix; the second holds the
 * content Uri the scanner assigned, after its own prefix.
 */
package app.browser3;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanLogger implements MediaScannerConnection.OnScanCompletedListener {
    public static String emptyTag() {
        return "";
    }

    public static void logMessage(String tag, String message) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        emptyTag();
        logMessage("", "");
        String pathPrefix = StringDecoder.decode("");
        StringBuilder builder = new StringBuilder(pathPrefix).append(path);
        emptyTag();
        logMessage("", "");
        String pathMessage = builder.append("").toString();
        emptyTag();
        logMessage("", "");
        String tag = StringDecoder.decode("");
        Log.d(tag, pathMessage);
        emptyTag();
        logMessage("", "");
        String uriPrefix = StringDecoder.decode("");
        // The Uri is added by string concatenation, so a null Uri is logged as the text null.
        Log.d(tag, uriPrefix + uri);
        emptyTag();
    }
}
