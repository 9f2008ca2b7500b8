package app.browser3;

import android.webkit.JavascriptInterface;

/** The bridge WebActivity hands its page: the page reports its flag as its two siblings take it. */
public final class JsBridge {
    public final WebActivity host;

    public JsBridge(WebActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void getSource(String htmlSource) {
        // Any text other than "true" or "false" leaves the flag unchanged.
        if ("true".equals(htmlSource)) {
            AppState.portrait = true;
        } else if ("false".equals(htmlSource)) {
            AppState.portrait = false;
        }
    }
}
