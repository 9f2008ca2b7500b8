/*
 * Activity that shows one BrowserWebView. onCreate inflates the layout, keeps the view in webView,
 * loads a page, makes the window translucent, enables overscroll and exposes a JsBridge bound to
 * this activity to page scripts. onConfigurationChanged forwards to the superclass and prints any
 * exception instead of letting it propagate.
 */
package app.browser3;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.browser3.web.BrowserWebView;

public class WebActivity extends Activity {
    public BrowserWebView webView;

    public WebActivity() {
        emptyString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.essay_webactivity);

        BrowserWebView webView = findViewById(R.id.webview);
        this.webView = webView;

        emptyString();
        trace("", "");
        webView.loadUrl(StringDecoder.decode(""));

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        this.webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // The BrowserWebView is assigned to the smtt SDK WebView type, and that type's
        // addJavascriptInterface registers the bridge under the decoded name.
        WebView browserWebView = this.webView;
        Object jsBridge = new JsBridge(this);
        emptyString();
        trace("", "");
        browserWebView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        emptyString();
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }
}
