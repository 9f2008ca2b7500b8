/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface, and keeps the
 * WebPageController that registers it so calls can reach that controller's activity. A page script
 * can report a flag, which is stored in AppState.portrait, or ask for a download, which is posted
 * to the UI thread.
 */
package app.browser;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser3.AppState;
import app.browser3.WebViewActivity2;

public final class JsBridge {
    public final WebPageController host;

    public JsBridge(WebPageController host) {
        this.host = host;
        empty();
    }

    public static void noOp(String s, String s1) {
    }

    public static String empty() {
        return "";
    }

    /**
     * Only the exact strings "true" and "false" change AppState.portrait, to true and false in
     * turn; any other value, null included, leaves it as it was.
     */
    @JavascriptInterface
    public void getSource(String htmlSource) {
        empty();
        if ("true".equals(htmlSource)) {
            AppState.portrait = "true".equals(htmlSource);
        } else {
            empty();
            noOp("false", "false");
            if ("false".equals(htmlSource)) {
                AppState.portrait = "true".equals(htmlSource);
            }
        }
        empty();
    }

    @JavascriptInterface
    public void openImage(String imgUrl) {
        empty();
    }

    /**
     * Bridge calls arrive off the UI thread, so the DownloadTask2 is posted with runOnUiThread;
     * the cast requires host.activity to be a WebViewActivity2.
     */
    @JavascriptInterface
    public void down(String uri, String name) {
        Activity activity = host.activity;
        ((WebViewActivity2) activity).runOnUiThread(new DownloadTask2(activity, name, uri, 1));
        empty();
    }
}
