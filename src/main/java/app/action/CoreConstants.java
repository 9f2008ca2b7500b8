/*
 * Looks up a saved file's MIME type from its name extension. It asks the media scanner to index
 * the file under that type, with a logging callback. It also posts the file-saved notice onto the
 * activity's UI thread.
 */
package app.action;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.browser3.MediaScanLogger;
import app.task.ActionTask;

/** Helpers for saved files: their MIME type, the media scan, and the file-saved dialog. */
public final class CoreConstants {
    public static int CODE;
    public static int code;
    public static int value;

    public static String getMimeType(File file) {
        String name = file.getName();
        // The extension is everything after the last dot, lower-cased: "Photo.JPG" gives "jpg". A
        // name with no dot gives index -1 + 1 = 0, so the whole name is looked up.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An extension the platform map does not know gives the wildcard type rather than null, so
        // scanFile always passes a type.
        return type != null ? type : "*/*";
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()},
                new String[] {getMimeType(file)}, new MediaScanLogger());
    }

    public static void notifyFileSaved(Activity activity, File file) {
        // runOnUiThread runs the task at once when already on the UI thread, otherwise queues it
        // there.
        activity.runOnUiThread(new ActionTask(file, 3, activity));
    }
}
