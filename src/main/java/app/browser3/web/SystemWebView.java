package app.browser3.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.browser3.WebViewActivity2;

// The system (android.webkit) web view of the browser screen; it keeps the page (activity) that shows it.
public class SystemWebView extends WebView {

    /**
     * Null until setWebViewPage is called.
     */
    public WebViewActivity2 page;

    public SystemWebView(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from a layout.
     */
    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setWebViewPage(WebViewActivity2 page) {
        this.page = page;
    }
}
