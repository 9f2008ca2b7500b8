/*
 * Decides how a Tencent X5 WebView handles navigation, page start and finish, SSL errors and
 * resource requests, with the branch for each callback chosen by the int mode fixed at
 * construction. Mode 0 casts host to a WebPageController: it sends some URLs to other apps, drives
 * that controller's progress bar and reports URLs and titles to its activity. Other modes cast
 * host to a WebViewActivity2: web URLs load here or go to another browser based on configured
 * keywords, and scripts are injected after each page finishes.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser2.AppUtils;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.config.AppConfig;

public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Mode 0 treats host as a WebPageController and any other value treats it as a
     * WebViewActivity2; a host of the wrong type throws ClassCastException at the first callback
     * that casts it.
     */
    public final int mode;
    public final Object host;

    public BrowserWebViewClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        blankString();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 0 turns the request into its URL string and routes it through the string overload
        // below; other modes keep the SDK default.
        switch (mode) {
            case 0:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebPageController controller = (WebPageController) host;
                try {
                    blankString();
                    String intentPrefix = "";
                    doNothing("", intentPrefix);
                    // URLs starting with either decoded prefix or with "ftp" skip the external-app
                    // routing and fall through to loading in the WebView.
                    if (url.startsWith(StringDecoder.decode("")) == false
                            && url.startsWith(StringDecoder.decode("")) == false
                            && url.startsWith("ftp") == false) {
                        Uri uri = Uri.parse(url);
                        // A URL that parses without a scheme also falls through to loading in the
                        // WebView.
                        if (TextUtils.isEmpty(uri.getScheme()) == false) {
                            String schemeCheck = "";
                            doNothing("", schemeCheck);
                            boolean startsWith = url.startsWith(StringDecoder.decode(""));
                            String otherPrefix = StringDecoder.decode("");
                            // If the URL matches none of the prefixes in this chain, returning
                            // true consumes the navigation, so nothing loads and no app is
                            // launched.
                            if (startsWith == false) {
                                if (url.startsWith(StringDecoder.decode("")) == false) {
                                    if (url.startsWith("") == false) {
                                        if (url.startsWith(StringDecoder.decode("")) == false) {
                                            if (url.startsWith(StringDecoder.decode("")) == false) {
                                                if (url.startsWith(StringDecoder.decode("")) == false) {
                                                    if (url.startsWith(StringDecoder.decode("")) == false) {
                                                        if (url.startsWith(StringDecoder.decode("")) == false
                                                                && url.startsWith(otherPrefix) == false) {
                                                            if (url.startsWith(StringDecoder.decode("")) == false) {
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
                            url.startsWith(otherPrefix);
                            String intentAction = StringDecoder.decode("");
                            // A URL matching any prefix in the chain reaches here and is handed to
                            // another app as the data of an Intent with the decoded action.
                            Intent intent = new Intent(intentAction, uri);
                            controller.activity.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // falls back to loading the URL inside the WebView
                }
                // Reached for in-WebView loads, and also when parsing or startActivity throws (for
                // example when no app handles the intent). The bar is reset and animated toward 95
                // over 400 ms, and returning false lets the WebView load the URL.
                controller.progress = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
            default: {
                // The lowercased URL is used only for the web-URL test, because the keyword check
                // below lowercases both sides itself.
                String lowerUrl = url.toLowerCase();
                WebViewActivity2 activity = (WebViewActivity2) host;
                final boolean result = WebViewActivity2.isWebUrl(activity, lowerUrl);
                if (result) {
                    if (AppConfig.blockedKeywords.equals("") == false) {
                        String keywordDelimiter = "";
                        doNothing("", keywordDelimiter);
                        String[] keywords = AppConfig.blockedKeywords.split(keywordDelimiter);
                        for (String keyword : keywords) {
                            if (url.toLowerCase().contains(keyword.toLowerCase())) {
                                return false;
                            }
                        }
                        WebViewActivity2.openInOtherBrowser(activity.activity, url);
                        return true;
                    }
                    return false;
                } else {
                    // A non-web URL is passed to an external intent and is never loaded in the
                    // WebView.
                    WebViewActivity2.startExternalIntent(activity, url);
                    return true;
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0: {
                // The URL goes to the controller's activity when the page starts, and the page
                // title replaces it when the page finishes.
                WebPageController controller = (WebPageController) host;
                WebViewActivity2 activity = controller.host;
                if (activity != null) {
                    activity.onSearchSubmitted(url);
                }
                blankString();
                break;
            }
            case 1:
            default:
                super.onPageStarted(view, url, favicon);
                blankString();
        }
    }

    /**
     * Returns an empty string; every call in this class ignores the result.
     */
    public static java.lang.String blankString() {
        return "";
    }

    /**
     * Takes two strings and has an empty body.
     */
    public static void doNothing(String first, String second) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebPageController controller = (WebPageController) host;
                // Hiding the bar and showing the WebView closes the progress display begun when
                // the navigation was accepted.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                WebViewActivity2 activity = controller.host;
                if (activity != null) {
                    activity.onSearchSubmitted(view.getTitle());
                }
                super.onPageFinished(view, url);
                blankString();
                break;
            }
            case 1:
            default:
                super.onPageFinished(view, url);
                // Colours the status bar from the pixel at x=100, y=3 of the drawing cache. A null
                // cache skips this step, and Bitmap.getPixel throws IllegalArgumentException if
                // the bitmap is under 101 pixels wide or under 4 pixels tall.
                if ("".equals(AppConfig.themeFlag)) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        int color = bitmap.getPixel(100, 3);
                        AppUtils.setStatusBarTheme((WebViewActivity2) host, color);
                    }
                }
                WebViewActivity2 activity = (WebViewActivity2) host;
                // Posts message 0 to the activity's UI handler five seconds after every page
                // finish.
                activity.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK holds the API level as a string, so navigation buttons refresh
                // only on API 16 and later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
                    activity.updateNavButtons();
                // A non-empty configured script runs after every page load, and the null callback
                // discards its result.
                if (!"".equals(AppConfig.injectScript))
                    activity.x5WebView.evaluateJavascript(AppConfig.injectScript, null);
                // The decoded script runs only when inlineScriptEnabled is false.
                if (AppConfig.inlineScriptEnabled) {
                } else {
                    String jsCode = "";
                    doNothing("", jsCode);
                    jsCode = StringDecoder.decode("");
                    activity.x5WebView.evaluateJavascript(jsCode, null);
                }
                // One script is built from a decoded base, plus a decoded path when extraFlag is
                // set, plus a decoded keyword, and runs in a single evaluation.
                StringBuilder jsBuilder = new StringBuilder(StringDecoder.decode(""));
                if (AppConfig.extraFlag) {
                    String path = "";
                    doNothing("", path);
                    path = StringDecoder.decode("");
                    jsBuilder.append(path);
                }
                String keyword = "";
                doNothing("", keyword);
                keyword = StringDecoder.decode("");
                jsBuilder.append(keyword);
                activity.x5WebView.evaluateJavascript(jsBuilder.toString(), null);
                blankString();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both branches cancel on any SSL error, so a page with a certificate problem never loads.
        switch (mode) {
            case 0:
                handler.cancel();
                blankString();
                break;
            case 1:
            default:
                handler.cancel();
                blankString();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null in mode 0 lets every resource load normally; other modes return whatever
        // the SDK default gives.
        switch (mode) {
            case 0: {
                blankString();
                return null;
            }
            case 1:
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                blankString();
                return response;
            }
        }
    }
}
