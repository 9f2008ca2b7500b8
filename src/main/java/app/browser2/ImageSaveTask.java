/*
 * Writes an image to the public pictures folder, decoding a data: URL's base64 payload or
 * streaming any other URL. It names the file from the content's detected type, has the media
 * scanner index it, and reports the path or the error in a toast. It runs on a worker thread, and
 * the toasts are posted to the main thread.
 */
package app.browser2;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.action.CoreConstants;
import app.browser3.R;
import filetype.FileTypeDetector;

/** Saves a long-pressed image into the pictures folder (http(s) fetched, data: decoded), then tells the user. */
public final class ImageSaveTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final int which;
    public final int mode;

    public ImageSaveTask(String url, Activity activity, int which, int mode) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result is not checked; if the folder is still missing, the FileOutputStream
            // below throws and the catch reports it.
            dir.mkdirs();
            // The name has no extension yet; it is added once the written bytes reveal the type.
            File file = new File(dir, "IMG_" + System.currentTimeMillis());
            if (url.startsWith("data:")) {
                // Only the text after the first comma is decoded, skipping the "data:…;base64"
                // header. With no comma, indexOf gives -1 and the whole URL is decoded.
                byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            } else {
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // The extension comes from the file's own bytes, not from the URL, which for data:
            // URLs has no file name.
            File saved = new File(dir, file.getName() + "." + FileTypeDetector.detectExtension(file));
            file.renameTo(saved);
            // Scanning the renamed file lets galleries list it under its final name and type.
            CoreConstants.scanFile(activity, saved);
            AppUtils.showToastOnMainThread(activity, activity.getString(R.string.saved_to, saved.getAbsolutePath()));
        } catch (Exception e) {
            // Any failure, from storage, network or decoding, ends here and shows only the
            // exception's message.
            AppUtils.showToastOnMainThread(activity, e.getMessage());
        }
    }
}
