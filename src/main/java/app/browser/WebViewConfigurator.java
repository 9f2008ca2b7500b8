/*
 * Sets up a system WebView, its progress bar and its clients in one constructor pass. The pass
 * registers a JavaScript bridge, loads the text zoom from shared preferences and applies the web
 * settings. It then styles the progress bar and attaches the page and chrome clients last. The
 * zoom level and the preferences handle live in static AppUtils fields, so all instances share
 * them. animateProgress then drives the progress value with a ValueAnimator, and at most one
 * animator is active at a time.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;

import app.action.CoreConstants;
import app.browser2.AppUtils;
import app.browser3.AppState;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.browser3.web.SystemWebView;
import app.config.AppConfig;

public final class WebViewConfigurator {

    public final WebViewActivity2 host;
    public final SystemWebView webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public final WebSettings webSettings;

    public View loadingView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public int progressState = PROGRESS_INITIAL;
    public ValueAnimator progressAnimator;

    private static final int PROGRESS_INITIAL = 0;

    public WebViewConfigurator(WebViewActivity2 host, SystemWebView webView, ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        // Both clients are created first but attached only at the end, after the settings and
        // progress bar are configured.
        WebPageClient client = new WebPageClient(0, this);
        WebChromeHandler2 chromeClient = new WebChromeHandler2(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.webSettings = webView.getSettings();

        JsBridge2 jsBridge = new JsBridge2(this);
        String jsBridgeName = blankString();
        doNothing("", jsBridgeName);
        String interfaceName = StringDecoder.decode("");
        // Exposes JsBridge2 to page scripts under the decoded name; since JavaScript is enabled
        // below, loaded pages can reach it.
        webView.addJavascriptInterface(jsBridge, interfaceName);
        int imageFlags = CoreConstants.value;
        webSettings.setBlockNetworkImage(false);

        // AppState.instance must be set before construction, otherwise an IllegalStateException is
        // thrown.
        Context appContext = AppState.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The preferences are opened lazily into the static AppUtils.preferences and reused by
        // every later instance.
        if (AppUtils.preferences == null) {
            String prefsName = "";
            doNothing("", prefsName);
            AppUtils.preferences = appContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        }
        String zoomPrefKey = "";
        doNothing("", zoomPrefKey);
        // When the key is absent, the current static zoom is used. A value below 50 is replaced by
        // 100 and written back synchronously with commit: a stored 30 becomes 100, while 120 is
        // kept.
        AppUtils.textZoomLevel = AppUtils.preferences.getInt(zoomPrefKey, AppUtils.textZoomLevel);
        if (AppUtils.textZoomLevel < 50) {
            AppUtils.textZoomLevel = 100;
            Context storeContext = AppState.instance;
            if (storeContext == null) {
                throw new IllegalStateException();
            }
            int textZoomToStore = AppUtils.textZoomLevel;
            if (AppUtils.preferences == null) {
                String prefsName = "";
                doNothing("", prefsName);
                AppUtils.preferences = storeContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
            }
            AppUtils.preferences.edit().putInt("", textZoomToStore).commit();
        }
        webSettings.setTextZoom(AppUtils.textZoomLevel);

        WebSettings ws = webView.getSettings();
        // Enables JavaScript, DOM storage, databases, geolocation and file access, turns zoom
        // controls off, and fits pages to the screen width with a wide viewport and overview mode.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadWithOverviewMode(true);
        if (!"".equals(AppConfig.userAgent))
            ws.setUserAgentString(AppConfig.userAgent);
        // Blocks HTTP subresources on HTTPS pages.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        } else
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        String cacheDir = webView.getContext().getApplicationContext().getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath();
        String databasePath = "";
        doNothing("", databasePath);
        databasePath = webView.getContext().getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath();
        // Databases go to a private app directory opened under the decoded name.
        ws.setDatabasePath(databasePath);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setLoadsImagesAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // Progress runs from 0 to 100, with a horizontal padding of -5 pixels on each side.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        blankString();
    }

    /**
     * Animates from `from` to `to` over durationMs with deceleration; for example, (0, 95, 400)
     * rises quickly and then eases toward 95 within 400 ms.
     */
    public final void animateProgress(int from, int to, int durationMs) {
        // A running animation is stopped first. Its update listeners are removed so it sends no
        // more values, but cancel still notifies its attached end listener.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        // Both listeners are given this configurator, which is how animated values and the end
        // event reach it.
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new AnimatorEndListener(0, this));
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        blankString();
    }

    public static void doNothing(String first, String second) {
    }

    public static java.lang.String blankString() {
        return "";
    }

}
