/*
 * Wires one TbsWebView to its activity, progress bar and host activity. The constructor creates
 * the web view client, the chrome handler and the JS bridge, each pointing back at this
 * controller, applies the settings, and attaches the clients last. The mutable fields progress,
 * progressAnimator, customView, customViewCallback and loadingView are state shared with
 * WebChromeHandler and the animator listeners. AppState.instance must be set before construction,
 * or the constructor throws IllegalStateException.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;

import app.action.CoreConstants;
import app.browser2.AppUtils;
import app.browser3.AppState;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.browser3.web.TbsWebView;
import app.config.AppConfig;

public final class WebPageController {

    public final Activity activity;
    public final TbsWebView webView;
    public final ProgressBar progressBar;
    public final WebViewActivity2 host;
    /**
     * Starts at 0; WebChromeHandler reads it to decide when to run the animation to 100.
     */
    public int progress = 0;
    /**
     * At most one animator runs at a time, because animateProgress cancels a running one before
     * replacing it.
     */
    public ValueAnimator progressAnimator;
    public final WebSettings webSettings;
    /**
     * Non-null only while a fullscreen view is attached to the decor view, and always paired with
     * customViewCallback.
     */
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Inflated on first use by WebChromeHandler and then reused.
     */
    public View loadingView;

    public WebPageController(WebViewActivity2 hostNew, TbsWebView webViewNew, final ProgressBar progressBarNew, Activity activityNew) {
        new ArrayList<>();
        // Both clients get this before the final fields below are assigned, so their constructors
        // must not read those fields; the WebChromeHandler constructor only stores the reference.
        BrowserWebViewClient webViewClientNew = new BrowserWebViewClient(0, this);
        WebChromeClient webChromeClientNew2 = new WebChromeHandler(this);
        host = hostNew;
        webView = webViewNew;
        progressBar = progressBarNew;
        activity = activityNew;
        webSettings = webViewNew.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        empty();
        noOp("", "");
        // Page scripts reach the bridge's @JavascriptInterface methods through the decoded name
        // given here.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));
        int constantValue = CoreConstants.value;
        webSettings.setBlockNetworkImage(false);
        Context context = AppState.instance;
        // The preferences come from the context in AppState.instance, so the constructor stops
        // here when it is unset.
        if (context == null) {
            throw new IllegalStateException();
        }
        int textZoom = AppUtils.textZoomLevel;
        SharedPreferences prefs = AppUtils.preferences;
        empty();
        noOp("", "");
        // The preferences handle is cached in AppUtils.preferences and opened only the first time
        // it is needed.
        if (prefs == null) {
            AppUtils.preferences = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences loadedPrefs = AppUtils.preferences;
        empty();
        noOp("", "");
        // a stored text zoom below 50 is reset to 100 and saved
        if ((AppUtils.textZoomLevel = loadedPrefs.getInt("", textZoom)) < 50) {
            AppUtils.textZoomLevel = 100;
            Context appContext = AppState.instance;
            if (appContext == null) {
                throw new IllegalStateException();
            }
            int savedZoom = AppUtils.textZoomLevel;
            if (AppUtils.preferences == null) {
                AppUtils.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes at once on this thread, and its boolean result is ignored.
            AppUtils.preferences.edit().putInt("", savedZoom).commit();
        }
        webSettings.setTextZoom(AppUtils.textZoomLevel);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setDisplayZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(false);
        setting.setLoadWithOverviewMode(true);
        setting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        empty();
        noOp("", "");
        // A user agent is set only when the configured one differs from the literal it is compared
        // with; otherwise the web view keeps its default.
        if (!"".equals(AppConfig.userAgent)) {
            setting.setUserAgentString(AppConfig.userAgent);
        }

        // AppConfig.cacheEnabled drives both settings: LOAD_DEFAULT with the app cache on, or
        // LOAD_NO_CACHE with it off.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        setting.setAppCacheEnabled(AppConfig.cacheEnabled);
        setting.setAppCacheMaxSize(Long.MAX_VALUE);
        empty();
        noOp("", "");
        // The app cache uses a directory from the application context, and the database path a
        // directory from the view's own context.
        setting.setAppCachePath(webView.getContext().getApplicationContext().getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath());
        empty();
        setting.setDatabasePath(webView.getContext().getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath());
        setting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        setting.setLoadsImagesAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The bundle of two booleans and one int is built and passed to the named misc method only
        // when the web view exposes an X5 extension; without one the step is skipped.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            empty();
            noOp("", "");
            data.putBoolean(StringDecoder.decode(""), true);
            empty();
            noOp("", "");
            data.putBoolean(StringDecoder.decode(""), false);
            empty();
            data.putInt(StringDecoder.decode(""), 1);
            IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
            empty();
            noOp("", "");
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(""), data);
        }

        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        // Enabled and focused so the view takes key and touch input right away.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // The 0 to 100 range matches the progress values that onProgressChanged and
        // animateProgress use.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached only after every setting has been applied.
        webView.setWebViewClient(webViewClientNew);
        webView.setWebChromeClient(webChromeClientNew2);

        empty();
    }

    /**
     * Update listeners are removed before cancel, so the old animation pushes no more values into
     * the bar. Example: the call (96, 100, 100) from onProgressChanged moves 96 to 100 in 100 ms,
     * fast at first and slowing near 100. Both new listeners get mode 1 and this controller.
     */
    public final void animateProgress(int from, int to, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));

        progressAnimator.addListener(new AnimatorEndListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        empty();
    }

    public static void noOp(String first, String second) {

    }

    public static String empty() {
        return "";
    }
}
