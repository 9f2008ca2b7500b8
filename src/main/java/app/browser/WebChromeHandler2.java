/*
 * Handles WebChromeClient events for the WebView held by a WebViewConfigurator: file picking,
 * permission prompts, full-screen video, load progress, page titles, and JavaScript alert and
 * confirm dialogs. Full-screen state lives in the configurator's customView and
 * customViewCallback, which onShowCustomView sets and onHideCustomView clears. The progress bar
 * reacts to progressState, which WebPageClient resets to 0 and animates toward 95. Alert and
 * confirm answers go back to the page through JsResultCallback codes.
 */
package app.browser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import app.browser3.AppState;
import app.browser3.HintCountdownTimer;
import app.browser3.PromptDialog;
import app.browser3.R;
import app.browser3.WebViewActivity2;
import app.browser2.Event;
import app.config.AppConfig;
import app.task.ActionTask;
import org.greenrobot.eventbus.EventBus;

public final class WebChromeHandler2 extends WebChromeClient {
    public static void noop(String a, String b) {}

    public static String emptyString() {
        return "";
    }

    /**
     * Supplies the activity, WebView, progress bar, loading view and full-screen state shared with
     * WebPageClient.
     */
    public final WebViewConfigurator host;

    public WebChromeHandler2(WebViewConfigurator host) {
        this.host = host;
        new ArrayList<>();
        emptyString();
    }

    /**
     * Stores the WebView's callback on the activity so the share dialog can deliver the chosen
     * files later. Returning true tells WebView that the app owns the callback and will answer it.
     */
    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, FileChooserParams params) {
        WebViewActivity2 act = (WebViewActivity2) host.activity;
        act.systemFileCallback = filePathCallback;
        act.showShareDialog();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // Permission handling moves to the UI thread through ActionTask with code 1.
        host.activity.runOnUiThread(new ActionTask(this, 1, request));
        emptyString();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        boolean prev = AppState.portrait;
        EventBus.getDefault().post(new Event(332341));
        String orSetting = AppConfig.orientationSetting;
        emptyString();
        // Entering full screen sets the shared portrait flag from the orientation setting, marks
        // the state initialized and switches the activity to full screen.
        AppState.portrait = "true".equals(orSetting);
        AppState.initialized = true;
        WebViewConfigurator cfg = host;
        Activity activity = cfg.activity;
        if (activity instanceof WebViewActivity2) {
            WebViewActivity2 wv = (WebViewActivity2) activity;
            wv.applyFullscreen(true);
        }
        // With extraScriptFlag set, the custom view is declined at once and the WebView keeps its
        // visibility.
        if (AppConfig.extraScriptFlag) {
            callback.onCustomViewHidden();
        } else {
            cfg.webView.setVisibility(View.GONE);
            // Only one custom view is shown at a time. A second request is declined and returns
            // early, after the WebView has already been hidden, and it skips the popup below.
            if (cfg.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                emptyString();
                return;
            }
            // addView throws IllegalStateException for a view that already has a parent, so the
            // view is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cfg.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(cfg.customView, lp);
            // The callback is kept so onHideCustomView can tell the WebView when the view is
            // dismissed.
            cfg.customViewCallback = callback;
        }
        if (AppConfig.popupFlag) {
            WebViewActivity2 av = (WebViewActivity2) activity;
            PopupWindow popup = av.popupMenu;
            popup.showAsDropDown(av.findViewById(R.id.app_web_view2));
            new HintCountdownTimer(popup).start();
        }
        super.onShowCustomView(view, callback);
        emptyString();
    }

    @Override
    public final void onHideCustomView() {
        // There is nothing to undo when extraScriptFlag declined the view or no custom view is
        // showing.
        if (!AppConfig.extraScriptFlag) {
            WebViewConfigurator cfg = host;
            if (cfg.customView == null) {
                emptyString();
                return;
            }
            String orSetting = AppConfig.orientationSetting;
            emptyString();
            // An orientation setting of "false" restores landscape; any other value restores
            // portrait.
            cfg.activity.setRequestedOrientation(orSetting.equals("false") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            cfg.customView.setVisibility(View.GONE);
            ((ViewGroup) cfg.activity.getWindow().getDecorView()).removeView(cfg.customView);
            // Clearing customView lets the next onShowCustomView add a new view instead of
            // declining it.
            cfg.customView = null;
            cfg.customViewCallback.onCustomViewHidden();
            cfg.webView.setVisibility(View.VISIBLE);
            Activity activity = cfg.activity;
            if (activity instanceof WebViewActivity2) {
                // Full screen then follows the saved AppConfig.fullscreen preference.
                boolean fs = AppConfig.fullscreen;
                ((WebViewActivity2) activity).applyFullscreen(fs);
            }
        }
        emptyString();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewConfigurator cfg = host;
        // The loading view is inflated once and cached on the configurator, so later calls return
        // the same instance.
        if (cfg.loadingView == null) {
            cfg.loadingView = LayoutInflater.from(cfg.activity).inflate(R.layout.app_video_loading_progress, null);
        }
        View v = cfg.loadingView;
        emptyString();
        return v;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewConfigurator cfg = host;
        // Once the simulated progress has reached 95 and the real load is at 40 or more, the bar
        // is animated on to 100. Example: at progress 50 the bar is hidden, but a hidden WebView
        // stays hidden until progress reaches 60.
        if (cfg.progressState >= 95 && newProgress >= 40) {
            cfg.animateProgress(cfg.progressState, 100, 100);
        }
        if (newProgress >= 40 && cfg.progressBar.getVisibility() == View.VISIBLE) {
            cfg.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && cfg.webView.getVisibility() != View.VISIBLE) {
            cfg.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        emptyString();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewConfigurator cfg = host;
        // The title goes to the host's onSearchSubmitted, the same method that WebPageClient feeds
        // with URLs and titles.
        if (cfg.host != null) {
            cfg.host.onSearchSubmitted(title);
        }
        emptyString();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewConfigurator cfg = host;
        // Returns true whether or not the dialog was shown. If building it throws, the result is
        // cancelled so the page's script is not left waiting for an answer.
        boolean retVal = true;
        try {
            final Activity act = cfg.activity;
            PromptDialog dialog = new PromptDialog(act);
            dialog.message = act.getString(R.string.app_dialog_title_prompt);
            dialog.htmlBody = message;
            String p = act.getString(R.string.app_dialog_btn_ok);
            // OK answers with code 1 and Cancel with code 0 through JsResultCallback.
            JsResultCallback posCb = new JsResultCallback(result, 1);
            dialog.positiveText = p;
            dialog.positiveListener = posCb;
            String n = act.getString(R.string.app_dialog_btn_cancel);
            JsResultCallback negCb = new JsResultCallback(result, 0);
            dialog.negativeText = n;
            dialog.negativeListener = negCb;
            dialog.show();
        } catch (Exception e) {
            result.cancel();
            retVal = true;
        }
        return retVal;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebViewConfigurator cfg = host;
        PromptDialog dialog = new PromptDialog(cfg.activity);
        Activity act = cfg.activity;
        dialog.message = act.getString(R.string.app_dialog_title_alert_confirm);
        dialog.htmlBody = message;
        String p = act.getString(R.string.app_dialog_btn_ok);
        // Confirm uses code 3 for OK and code 2 for Cancel. Unlike onJsAlert there is no catch
        // here, so a failure propagates to WebView.
        JsResultCallback posCb = new JsResultCallback(result, 3);
        dialog.positiveText = p;
        dialog.positiveListener = posCb;
        String n = act.getString(R.string.app_dialog_btn_cancel);
        JsResultCallback negCb = new JsResultCallback(result, 2);
        dialog.negativeText = n;
        dialog.negativeListener = negCb;
        dialog.show();
        return true;
    }
}
