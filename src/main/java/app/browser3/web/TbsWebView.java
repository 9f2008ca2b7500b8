package app.browser3.web;

import android.content.Context;
import android.util.AttributeSet;

import app.browser3.WebViewActivity2;

// The X5 web view of the browser screen; it keeps the page (activity) that shows it.
public class TbsWebView extends BrowserWebView {

    /**
     * Null until setWebViewPage is called.
     */
    public WebViewActivity2 page;

    public TbsWebView(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from a layout.
     */
    public TbsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setWebViewPage(WebViewActivity2 page) {
        this.page = page;
    }
}
