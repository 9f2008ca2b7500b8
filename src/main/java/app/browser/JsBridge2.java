/*
 * Exposes methods to page JavaScript through the WebViewConfigurator it holds. down schedules a
 * DownloadTask2 on the UI thread, and getSource sets the shared AppState.portrait flag.
 */
package app.browser;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser3.AppState;
import app.browser3.WebViewActivity2;

public final class JsBridge2 {
    public static void noop(String a, String b) {}

    public static String emptyString() {
        return "";
    }

    public final WebViewConfigurator host;

    public JsBridge2(WebViewConfigurator host) {
        this.host = host;
        emptyString();
    }

    /**
     * JavaScript interface calls do not arrive on the UI thread, so the task is posted there. Mode
     * 0 is used, and an empty name lets the task generate one.
     */
    @JavascriptInterface
    public void down(String url, String name) {
        Activity act = host.activity;
        ((WebViewActivity2) act).runOnUiThread(new DownloadTask2(act, name, url, 0));
        emptyString();
    }

    @JavascriptInterface
    public void getSource(String source) {
        emptyString();
        // Only the exact strings "true" and "false" change AppState.portrait, to true and false
        // respectively; any other value leaves it unchanged.
        if (!"true".equals(source)) {
            emptyString();
            if ("false".equals(source)) {
                AppState.portrait = "true".equals(source);
            }
        } else {
            AppState.portrait = "true".equals(source);
        }
        emptyString();
    }

    @JavascriptInterface
    public void openImage(String imgUrl) {
        host.getClass();
        emptyString();
    }
}
