/*
 * Hands file-selection requests from a Tencent X5 WebView to WebViewActivity. Each request stores
 * its callback in owner.fileCallback and then calls launchFileChooser, so the result later
 * delivered there reaches the page.
 */
package app.browser3;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public final class FileChooserClient extends WebChromeClient {
    public final WebViewActivity owner;

    public static void logPairChooser(String msg, String current) {
    }


    public static String traceChooser() {
        return "";
    }

    public FileChooserClient(WebViewActivity owner) {
        super();
        this.owner = owner;
        traceChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        owner.fileCallback = filePathCallback;
        WebViewActivity.launchFileChooser(owner);
        // Returning true tells the WebView that the callback will be answered.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        // Adapts the single-Uri callback: a null array passes null, otherwise only the first Uri
        // is passed, so the array must not be empty.
        owner.fileCallback = uris -> callback.onReceiveValue(uris == null ? null : uris[0]);
        WebViewActivity.launchFileChooser(owner);
        traceChooser();
    }
}
