package app.browser3.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

// The X5 (Tencent) web view base: `instanceof BrowserWebView` tells the X5 engine from the system one.
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from a layout.
     */
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
