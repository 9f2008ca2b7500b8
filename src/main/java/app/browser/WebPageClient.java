/*
 * Routes WebView page events to one of two hosts, chosen by mode. For mode 0 it opens some URLs
 * through an Intent, loads the rest in the view while driving the configurator's progress bar, and
 * reports URLs and titles to the host's onSearchSubmitted. For other modes it keeps web URLs in
 * the view or sends them to another browser, depending on AppConfig.urlKeywords, passes other URLs
 * to an external intent, and runs scripts from AppConfig after each page load. Both modes cancel
 * every SSL error.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.config.AppConfig;

// Mode 0 drives a WebViewConfigurator, any other mode a WebViewActivity2.
public final class WebPageClient extends WebViewClient {

    public static void noop(String a, String b) {}

    public static String emptyString() {
        return "";
    }

    /**
     * Must be a WebViewConfigurator for mode 0 and a WebViewActivity2 otherwise; the casts below
     * throw ClassCastException on a mismatch.
     */
    public final Object target;
    public final int mode;

    public WebPageClient(int mode, Object target) {
        this.target = target;
        this.mode = mode;
        emptyString();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                // Mode 0 sends request-based calls through the String overload, so both entry
                // points share one set of rules. Other modes use the default, which lets WebView
                // load the URL.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                if (cfg.host != null) cfg.host.onSearchSubmitted(url);
                emptyString();
                break;
            default:
                super.onPageStarted(view, url, favicon);
                emptyString();
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                // When the page finishes, the bar is hidden and the WebView revealed, in case
                // onProgressChanged did not already do it.
                cfg.progressBar.setVisibility(View.GONE);
                cfg.webView.setVisibility(View.VISIBLE);
                if (cfg.host != null) cfg.host.onSearchSubmitted(view.getTitle());
                super.onPageFinished(view, url);
                emptyString();
                break;
            default:
                super.onPageFinished(view, url);
                WebViewActivity2 act = (WebViewActivity2) target;
                // Queues message 0 on the activity's handler to be delivered 5000 ms later.
                act.uiHandler.sendEmptyMessageDelayed(0, 5000);
                // updateNavButtons runs only on Jelly Bean or later, with the level parsed from
                // the SDK string.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    act.updateNavButtons();
                }
                String s = AppConfig.pageScript;
                emptyString();
                noop("", "");
                // The page script from AppConfig runs only when it is set.
                if (!"".equals(s)) {
                    act.systemWebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                if (!AppConfig.scriptFlag) {
                    emptyString();
                    noop("", "");
                    act.systemWebView.evaluateJavascript(StringDecoder.decode(""), null);
                }
                emptyString();
                String scriptHead = StringDecoder.decode("");
                emptyString();
                String scriptTail = StringDecoder.decode("");
                // The last script is built from a head, an extra part when extraScriptFlag is set,
                // and a tail; it runs after every finished page.
                StringBuilder merged = new StringBuilder(scriptHead);
                if (AppConfig.extraScriptFlag) {
                    emptyString();
                    merged.append(StringDecoder.decode(""));
                }
                merged.append(scriptTail);
                act.systemWebView.evaluateJavascript(merged.toString(), null);
                emptyString();
                break;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            // Certificate errors are never accepted in either mode; cancel stops the load.
            case 0:
                handler.cancel();
                emptyString();
                break;
            default:
                handler.cancel();
                emptyString();
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                // Breaking out of loadInView means the URL loads in the WebView with a restarted
                // progress bar. Returning true inside the block means the URL was handed to
                // another app or dropped.
                loadInView: {
                    Uri uri;
                    try {
                        emptyString();
                        // URLs starting with the first listed prefixes, ftp URLs and URLs without
                        // a scheme load in the view.
                        if (url.startsWith(StringDecoder.decode(""))) break loadInView;

                        emptyString();
                        noop("", "");
                        if (url.startsWith(StringDecoder.decode(""))) break loadInView;

                        emptyString();
                        if (url.startsWith("ftp")) break loadInView;

                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) break loadInView;

                        emptyString();
                        boolean matchesPrefix = url.startsWith(StringDecoder.decode(""));
                        emptyString();
                        noop("", "");
                        String altPrefix = StringDecoder.decode("");

                        // The innermost return true is reached only when the URL fails every
                        // prefix test in the chain; the URL is then consumed without being loaded
                        // or opened.
                        if (!matchesPrefix) {
                            emptyString();
                            if (!url.startsWith(StringDecoder.decode(""))) {
                                emptyString();
                                noop("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    noop("", "");
                                    if (!url.startsWith(StringDecoder.decode(""))) {
                                        emptyString();
                                        if (!url.startsWith(StringDecoder.decode(""))) {
                                            emptyString();
                                            noop("", "");
                                            if (!url.startsWith(StringDecoder.decode(""))) {
                                                emptyString();
                                                noop("", "");
                                                if (!url.startsWith(StringDecoder.decode(""))) {
                                                    emptyString();
                                                    noop("", "");
                                                    if (!url.startsWith(StringDecoder.decode("")) && !url.startsWith(altPrefix)) {
                                                        emptyString();
                                                        noop("", "");
                                                        if (!url.startsWith(StringDecoder.decode(""))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        url.startsWith(altPrefix);
                        emptyString();
                        noop("", "");
                        // A URL that matches any prefix is opened by an Intent built from the
                        // action from StringDecoder and the parsed Uri. If startActivity throws,
                        // for example when no app can handle it, the catch falls through to
                        // loading in the view.
                        String intentAction = StringDecoder.decode("");
                        Intent intent = new Intent(intentAction, uri);
                        cfg.activity.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {}
                }

                // The bar restarts from 0 and animates toward 95; onProgressChanged takes it to
                // 100 once progressState has reached 95.
                cfg.progressState = 0;
                cfg.progressBar.setProgress(0);
                cfg.progressBar.setVisibility(View.VISIBLE);
                cfg.animateProgress(0, 95, 400);
                return false;
            }
            default: {
                // Web URLs stay in the view unless urlKeywords is set. In that case only URLs
                // containing one of its tokens, compared without case, stay, and the rest open in
                // another browser. Non-web URLs go to startExternalIntent.
                String lowerUrl = url.toLowerCase();
                WebViewActivity2 act = (WebViewActivity2) target;
                if (WebViewActivity2.isWebUrl(act, lowerUrl)) {
                    String keywords = AppConfig.urlKeywords;
                    emptyString();
                    noop("", "");
                    if (!keywords.equals("")) {
                        keywords = AppConfig.urlKeywords;
                        emptyString();
                        String[] tokens = keywords.split("");
                        for (String k : tokens) {
                            if (url.toLowerCase().contains(k.toLowerCase())) {
                                return false;
                            }
                        }
                        WebViewActivity2.openInOtherBrowser(act.activity, url);
                        return true;
                    }
                    return false;
                }
                WebViewActivity2.startExternalIntent(act, url);
                return true;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Mode 0 returns null so WebView fetches every resource itself; other modes defer to the
        // default handling.
        switch (mode) {
            case 0:
                emptyString();
                return null;
            default:
                WebResourceResponse r = super.shouldInterceptRequest(view, url);
                emptyString();
                return r;
        }
    }
}
