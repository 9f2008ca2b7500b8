/*
 * Saves data taken from the text of a URL to a file, running on the UI thread, and reports the
 * result with a toast and a saved-file notification. run asks for storage permission when needed
 * and goes on only if the hosting WebViewActivity2 reports it held. It then builds or checks the
 * file name, cuts the URL down to the part to save, and hands both to FileStore. If the written
 * path ends with a placeholder suffix, the real extension is detected from the file content and
 * the file renamed. Mode 0 and every other mode run the same steps.
 */
package app.browser;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Random;

import app.action.CoreConstants;
import app.browser3.R;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.browser2.AppUtils;
import files.FileStore;
import filetype.FileTypeDetector;

public final class DownloadTask2 implements Runnable {

    public static void noop(String a, String b) {}

    public static String emptyString() {
        return "";
    }

    /**
     * Accepts only a bare name that cannot point outside the target folder. Empty, ".", ".." and
     * any name with a forward or back slash fail, and the last test also rejects any name whose
     * File.getName differs from it. For example "photo.jpg" passes, while "../photo.jpg" and
     * "a/b.jpg" fail.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty()
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Used as the context for permissions, toasts and resources; run also casts it to
     * WebViewActivity2, so any other Activity type ends in the catch branch with the error toast.
     */
    public final Activity activity;

    /**
     * An empty value makes run generate a name from the URL's MIME type.
     */
    public final String fileName;
    public final String url;
    /**
     * Selects the switch branch in run; both branches perform the same steps.
     */
    public final int mode;

    public DownloadTask2(Activity activity, String fileName, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        emptyString();
    }

    @Override
    public final void run() {
        // Decoded paths and messages used below
        emptyString();
        String prefix = StringDecoder.decode("");
        emptyString();
        String destPath = StringDecoder.decode("");
        emptyString();
        String oomError = StringDecoder.decode("");
        emptyString();
        String baseTempName = StringDecoder.decode("");
        emptyString();
        String baseChars = StringDecoder.decode("");

        emptyString();
        emptyString();
        emptyString();
        noop("", "");
        emptyString();
        noop("", "");
        String invalidMsg = StringDecoder.decode("");

        emptyString();
        // Works on a local copy, so a generated name never replaces the field and a rerun starts
        // from the original value.
        String fileName = this.fileName;
        emptyString();
        String permissionGroup = StringDecoder.decode("");
        Activity activity = this.activity;
        emptyString();
        String permission = StringDecoder.decode("");
        emptyString();
        emptyString();
        String target = StringDecoder.decode("");
        switch (mode) {
            case 0:
                try {
                    // On API levels above Lollipop the runtime permission is requested with
                    // request code 1 when it is missing. The request does not wait for the user's
                    // answer; whether the save goes ahead depends only on checkStoragePermission
                    // at this moment.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permissionGroup, permission}, 1);
                    }

                    WebViewActivity2 act = (WebViewActivity2) activity;
                    if (act.checkStoragePermission()) {
                        // With no name given, the URL text between two markers is read as a MIME
                        // type and mapped to an extension. A type MimeTypeMap does not know stops
                        // the task with the invalid-name toast.
                        if (fileName.equals("")) {
                            String ext = url.substring(0, url.indexOf(""));
                            ext = ext.substring(url.indexOf("") + 1);
                            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(ext);

                            if (ext == null) {
                                AppUtils.showToast(activity, invalidMsg);
                                return;
                            }

                            // The generated name is the base temp name plus four random
                            // characters, each taken from the first 36 of baseChars, then the
                            // extension. baseChars needs at least 36 characters, otherwise charAt
                            // throws and the catch below shows the error toast.
                            StringBuilder nb = new StringBuilder();
                            Random rng = new Random();
                            StringBuilder chars = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                chars.append(baseChars.charAt(rng.nextInt(36)));
                            }
                            String randomName = baseTempName + chars;
                            nb.append(randomName);
                            nb.append("");
                            fileName = nb.append(ext).toString();
                        }

                        // Given and generated names alike must contain the required marker and
                        // pass isPlainFileName before anything is written.
                        if (!fileName.contains("") || !isPlainFileName(fileName)) {
                            AppUtils.showToast(activity, invalidMsg);
                            return;
                        }

                        String fileUrl = url;
                        // Only the text after the first marker is kept as the data to save.
                        // OutOfMemoryError is an Error, not an Exception, so it needs its own
                        // catch to end in a toast instead of escaping run.
                        if (fileUrl.contains("")) {
                            try {
                                int idx = fileUrl.indexOf("") + 1;
                                fileUrl = fileUrl.substring(idx);
                            } catch (OutOfMemoryError oom) {
                                AppUtils.showToast(activity, oomError);
                                return;
                            }
                        }

                        // The folder is created before the write. The file path itself is built
                        // from prefix, not from this folder.
                        File dir = new File(destPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        String fullPath = prefix + fileName;
                        // FileStore receives the cut-down URL text and the full destination path.
                        FileStore.saveData(fileUrl, fullPath);

                        // A path ending in the placeholder suffix gets the extension that
                        // FileTypeDetector finds in the written content. fullPath changes only
                        // when renameTo succeeds, so the toast and the notification name the path
                        // the file has after the rename attempt.
                        if (fullPath.endsWith(target)) {
                            new FileTypeDetector(activity);
                            String extension = "" + FileTypeDetector.detectExtension(new File(fullPath));
                            String targetPath = fullPath.replace(target, extension);
                            if (new File(fullPath).renameTo(new File(targetPath))) {
                                fullPath = targetPath;
                            }
                        }

                        // Fills the saved_to resource string with the final path.
                        String successMsg = activity.getString(R.string.saved_to);
                        String successHtml = String.format(successMsg, fullPath);
                        AppUtils.showToast(activity, successHtml);
                        CoreConstants.notifyFileSaved(activity, new File(fullPath));
                    }
                } catch (Exception ex) {
                    emptyString();
                    AppUtils.showToast(activity, StringDecoder.decode(""));
                }
                emptyString();
                break;
            // Same steps as mode 0, including the permission request, naming rules and rename.
            default:
                {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{permissionGroup, permission}, 1);
                        }

                        WebViewActivity2 act = (WebViewActivity2) activity;
                        if (act.checkStoragePermission()) {
                            if (fileName.equals("")) {
                                String ext = url.substring(0, url.indexOf(""));
                                ext = ext.substring(url.indexOf("") + 1);
                                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(ext);

                                if (ext == null) {
                                    AppUtils.showToast(activity, invalidMsg);
                                    return;
                                }

                                StringBuilder nb = new StringBuilder();
                                Random rng = new Random();
                                StringBuilder chars = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    chars.append(baseChars.charAt(rng.nextInt(36)));
                                }
                                String randomName = baseTempName + chars;
                                nb.append(randomName);
                                nb.append("");
                                fileName = nb.append(ext).toString();
                            }

                            if (!fileName.contains("") || !isPlainFileName(fileName)) {
                                AppUtils.showToast(activity, invalidMsg);
                                return;
                            }

                            String fileUrl = url;
                            if (fileUrl.contains("")) {
                                try {
                                    int idx = fileUrl.indexOf("") + 1;
                                    fileUrl = fileUrl.substring(idx);
                                } catch (OutOfMemoryError oom) {
                                    AppUtils.showToast(activity, oomError);
                                    return;
                                }
                            }

                            File dir = new File(destPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            String fullPath = prefix + fileName;
                            FileStore.saveData(fileUrl, fullPath);

                            if (fullPath.endsWith(target)) {
                                new FileTypeDetector(activity);
                                String extension = "" + FileTypeDetector.detectExtension(new File(fullPath));
                                String targetPath = fullPath.replace(target, extension);
                                if (new File(fullPath).renameTo(new File(targetPath))) {
                                    fullPath = targetPath;
                                }
                            }

                            String successMsg = activity.getString(R.string.saved_to);
                            String successHtml = String.format(successMsg, fullPath);
                            AppUtils.showToast(activity, successHtml);
                            CoreConstants.notifyFileSaved(activity, new File(fullPath));
                        }
                    } catch (Exception ex) {
                        emptyString();
                        noop("", "");
                        AppUtils.showToast(activity, StringDecoder.decode(""));
                    }
                    emptyString();
                    break;
                }
        }
    }
}
