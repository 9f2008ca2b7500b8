/*
 * Runs one of two jobs, chosen by the constructor that built the task. Mode 0 derives a short file
 * name from a download URL and shows a PromptDialog asking to confirm the download, handing this
 * task to the OK button's listener. Mode 1 runs a ResultCallable and posts its result, with a
 * ResultHolder, to a Handler as an ActionTask. The three Object fields hold different types in
 * each mode and are cast in run.
 */
package app.browser3;

import android.app.Activity;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;

import app.browser.DialogCancelListener;
import app.browser2.NameRules;
import app.task.ActionTask;
import async.ResultCallable;
import async.ResultHolder;

public final class DownloadNameTask implements Runnable {

    public static String traceMarker() {
        return "";
    }

    public static void logPair(String left, String right) {
    }

    /**
     * In mode 0 this is the WebViewActivity2; in mode 1 it must be a Handler assigned before run.
     */
    public Object host;
    /**
     * The Activity that owns the dialog in mode 0, or a ResultCallable in mode 1.
     */
    public Object activity;
    /**
     * The download URL in mode 0, or a ResultHolder in mode 1.
     */
    public Object url;
    public final int mode;

    public DownloadNameTask(WebViewActivity2 host, Activity activity, String url) {
        mode = 0;
        this.host = host;
        this.activity = activity;
        this.url = url;
        traceMarker();
    }

    /**
     * Leaves host, activity and url null, so the caller assigns them before run.
     */
    public DownloadNameTask() {
        mode = 1;
        traceMarker();
    }

    @Override
    public void run() {
        Object result = null;
        switch (mode) {
        case 0:
            WebViewActivity2 hostActivity = (WebViewActivity2) host;
            // Without storage permission nothing is shown and the task ends.
            if (hostActivity.checkStoragePermission()) {
                String url = (String) this.url;
                traceMarker();
                String primarySuffix = StringDecoder.decode("");

                traceMarker();

                String name;
                try {
                    // A name stored in NameRules.knownNames for this exact URL wins over any
                    // derived name.
                    if (NameRules.knownNames != null && NameRules.knownNames.containsKey(url)) {
                        name = (String) NameRules.knownNames.get(url);
                    } else {
                        boolean findMatchedString = false;
                        name = url.substring(url.lastIndexOf(""));

                        // hex digest of the url, used as a fallback file name
                        String digestHex = null;
                        try {
                            byte[] bytes = url.getBytes();
                            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                            char[] hexChars;
                            traceMarker();
                            logPair(
                                    "",
                                    "");
                            MessageDigest messagedigest = MessageDigest.getInstance("");
                            messagedigest.update(bytes);
                            byte[] md = messagedigest.digest();
                            int j = md.length;
                            hexChars = new char[j * 2];
                            int k = 0;
                            for (int i = 0; i < j; i++) {
                                byte byte0 = md[i];
                                // Each digest byte becomes two lowercase hex digits, high nibble
                                // first. The byte is sign-extended to int, so the mask keeps only
                                // four bits: byte -1 gives (0xffffffff >>> 4) & 0xf = 15, written
                                // 'f'.
                                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                                hexChars[k++] = hexDigits[byte0 & 0xf];
                            }
                            digestHex = new String(hexChars);
                        } catch (Exception e) {
                        }

                        boolean containsPrimary = url.toLowerCase().contains(primarySuffix);
                        traceMarker();
                        traceMarker();

                        // The primary suffix is tried first. The five primary extensions are tried
                        // only when it is absent, and the eighteen secondary ones only when
                        // nothing matched.
                        if (containsPrimary) {
                            String lowerUrl = url.toLowerCase();
                            // Cuts the lowercased URL just after the first occurrence of the
                            // suffix, which drops anything after it, such as a query string. It
                            // then keeps the tail from a position taken in the original URL.
                            String substring = (lowerUrl.substring(0, lowerUrl.indexOf(primarySuffix)) + primarySuffix).substring(url.lastIndexOf(""));

                            // When the cut tail contains either of these two strings, the digest
                            // followed by the suffix becomes the name instead.
                            if (substring.contains("") || substring.contains("")) {
                                substring = digestHex + primarySuffix;
                            }

                            name = substring;
                            findMatchedString = true;
                        } else {
                            // Reads a fixed five entries, so NameRules.primaryExtensions must hold
                            // at least five. A shorter array throws, and the outer catch falls
                            // back to the whole URL.
                            for (int k = 0; k < 5; k++) {
                                String lowerCaseData = url.toLowerCase();

                                String exTag = NameRules.primaryExtensions[k];
                                if (lowerCaseData.contains(exTag)) {
                                    String substring0 = lowerCaseData.substring(0, lowerCaseData.indexOf(exTag));
                                    String substring = (substring0 + NameRules.primaryExtensions[k]).substring(url.lastIndexOf(""));
                                    // Set before the string check, so a match here skips the
                                    // secondary list whatever name results.
                                    findMatchedString = true;
                                    if (substring.contains("") ||
                                            substring.contains("")) {
                                        substring = digestHex +
                                                exTag;
                                    }
                                    name = substring;
                                    break;
                                }
                            }
                        }

                        if (!findMatchedString) {
                            // Uses the same cut as above over eighteen secondary extensions and
                            // stops at the first one found. The array needs at least eighteen
                            // entries.
                            for (int k = 0; k < 18; k++) {
                                String lowerCaseData = url.toLowerCase();
                                String exTag = NameRules.secondaryExtensions[k];
                                if (lowerCaseData.contains(exTag)) {
                                    String substring0 = lowerCaseData.substring(0, lowerCaseData.indexOf(exTag));
                                    String substring = (substring0 + NameRules.secondaryExtensions[k]).substring(url.lastIndexOf(""));
                                    if (substring.contains("") ||
                                            substring.contains("")) {
                                        substring = digestHex + exTag;
                                    }
                                    name = substring;
                                    break;
                                }
                            }
                        }

                        // Keeps the last 30 characters, where the extension sits: a 45-character
                        // name keeps characters 15 to 44.
                        if (name.length() > 30) {
                            name = name.substring(name.length() - 30);
                        }
                        traceMarker();
                        name = name.replace(
                                "",
                                "");
                    }
                } catch (Exception e) {
                    // Any exception while deriving the name makes the full URL the name.
                    name = url;
                }
                url = name;

                // This limit mainly bounds the URL fallback and knownNames entries, which skip the
                // 30-character cut. A 50-character value keeps its last 40.
                if (url.length() > 40) {
                    traceMarker();
                    url = "" + (url.substring(url.length() - 40));
                }

                final Activity activity = (Activity) this.activity;
                // Repeats the setup of the PromptDialog(Activity) constructor by hand, except that
                // the dialog starts cancelable and closes on an outside touch.
                PromptDialog pd = new PromptDialog(activity, R.style.PromptDialogTheme);
                pd.width = 0;
                pd.height = 300;
                pd.message = null;
                pd.htmlBody = null;
                pd.positiveText = null;
                pd.negativeText = null;
                pd.positiveListener = null;
                pd.negativeListener = null;
                try {
                    pd.activity = activity;
                    activity.getResources();
                    Window window = pd.getWindow();
                    int width = pd.width = activity.getResources().getDimensionPixelSize(R.dimen.prompt_dialog_width);
                    pd.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = width;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);
                    pd.setCanceledOnTouchOutside(true);
                    pd.setCancelable(true);
                } catch (Exception e) {
                    // A setup failure is reported in a separate error alert, and the prompt is
                    // still filled in and shown.
                    PromptDialog.showError(activity, e.getLocalizedMessage());
                }
                pd.message = hostActivity.getString(R.string.download_title);
                // Overrides the setCancelable(true) above, so the back key does not close the
                // prompt.
                pd.setCancelable(false);
                // The trimmed name, not the original URL, is inserted into the HTML message.
                pd.htmlBody = String.format(activity.getString(R.string.download_message), url);
                pd.positiveText = activity.getString(R.string.app_dialog_btn_ok);
                pd.positiveListener = new DialogActionListener(4, this);
                pd.negativeText = activity.getString(R.string.app_dialog_btn_cancel);
                pd.negativeListener = new DialogCancelListener(8);
                pd.show();
            }
            traceMarker();
            break;
        default:
            // An exception from call leaves result null, and null is still posted.
            try {
                result = ((ResultCallable) this.activity).call();
            } catch (Exception e) {
            }
            // The ActionTask with code 13 carries the holder and result to the Handler's thread.
            ResultHolder holder = (ResultHolder) this.url;
            ((Handler) host).post(new ActionTask(holder, result, 13, false));
            traceMarker();
            break;
        }
    }
}
