/*
 * Handles chrome callbacks from the X5 web view for one WebPageController and reads and writes
 * that controller's shared fields. JavaScript alerts, confirms and geolocation prompts become
 * PromptDialogs whose buttons resolve the page's pending request, and permission requests go to
 * the UI thread as an ActionTask. Progress updates hide the progress bar and reveal the web view
 * once loading passes fixed thresholds. Fullscreen video is attached to the window's decor view
 * and kept in host.customView and host.customViewCallback, which onHideCustomView later uses to
 * undo it. File chooser requests leave their callback on the activity and open its share dialog.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;

import app.browser2.Event;
import app.browser3.AppState;
import app.browser3.HintCountdownTimer;
import app.browser3.PromptDialog;
import app.browser3.R;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.task.ActionTask;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

public final class WebChromeHandler extends WebChromeClient {
    public final WebPageController host;

    public WebChromeHandler(WebPageController host) {
        this.host = host;
        new ArrayList<>();
        empty();
    }

    public static void noOp(String s, String s1) {
    }

    public static String empty() {
        return "";
    }

    /**
     * The view is inflated on the first call and cached on the controller, so every later call
     * returns the same instance.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.activity).inflate(R.layout.app_video_loading_progress, null);
        }
        View loadingView = host.loadingView;
        empty();
        return loadingView;
    }

    /**
     * Builds a prompt that names the host of the current page, set between two decoded text
     * pieces. The allow button gets a DialogClickListener holding the callback and origin, and the
     * other button gets a DialogCancelListener. If building or showing the dialog throws, for
     * example because getUrl is not a parseable URL, nothing is shown. The super call runs in
     * either case, right after show returns and not after the user answers.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback callback) {
        empty();
        noOp("", "");
        String prefix = StringDecoder.decode("");
        try {
            PromptDialog dialog = new PromptDialog(host.activity);
            dialog.message = host.activity.getString(R.string.app_dialog_title_prompt);
            StringBuilder body = new StringBuilder(prefix).append(new URL(host.webView.getUrl()).getHost());
            empty();
            dialog.htmlBody = body.append(StringDecoder.decode("")).toString();
            empty();
            dialog.positiveText = (StringDecoder.decode(""));
            dialog.positiveListener = (new DialogClickListener(callback, origin, 0));
            empty();
            noOp("", "");
            dialog.negativeText = (StringDecoder.decode(""));
            dialog.negativeListener = (new DialogCancelListener(0));
            dialog.show();
        } catch (Exception exception) {
            // the prompt is optional; the request is still passed on below
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        empty();
    }

    /**
     * Returning true tells the web view that this code will resolve jsResult, so the page waits on
     * the dialog. The two buttons get JsResultListener modes 1 and 0, and the listener decides
     * what each mode does.
     */
    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
        try {
            Activity activity = host.activity;
            Context context = host.activity;
            PromptDialog dialog = new PromptDialog(activity);
            dialog.message = (context.getString(R.string.app_dialog_title_prompt));
            dialog.htmlBody = (message);
            String string3 = context.getString(R.string.app_dialog_btn_ok);
            JsResultListener resultListener = new JsResultListener(jsResult, 1);
            dialog.positiveText = (string3);
            dialog.positiveListener = (resultListener);
            String string4 = context.getString(R.string.app_dialog_btn_cancel);
            JsResultListener resultListener2 = new JsResultListener(jsResult, 0);
            dialog.negativeText = (string4);
            dialog.negativeListener = (resultListener2);
            dialog.show();
        } catch (Exception exception) {
            // a failed dialog still counts as handled: the page is answered, so its script goes on
            jsResult.cancel();
        }
        return true;
    }

    /**
     * Same shape as onJsAlert but with modes 3 and 2 and no try/catch, so an exception while
     * building or showing the dialog leaves this method instead of cancelling jsResult.
     */
    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
        PromptDialog dialog = new PromptDialog(host.activity);
        dialog.message = (host.activity.getString(R.string.app_dialog_title_alert_confirm));
        dialog.htmlBody = (message);

        String string3 = host.activity.getString(R.string.app_dialog_btn_ok);
        JsResultListener resultListener = new JsResultListener(jsResult, 3);
        dialog.positiveText = (string3);
        dialog.positiveListener = (resultListener);

        String string4 = host.activity.getString(R.string.app_dialog_btn_cancel);
        JsResultListener resultListener2 = new JsResultListener(jsResult, 2);
        dialog.negativeText = (string4);
        dialog.negativeListener = (resultListener2);
        dialog.show();
        return true;
    }

    /**
     * The request is not granted or denied here; it goes to the UI thread inside an ActionTask
     * with mode 2 and this handler.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        host.activity.runOnUiThread(new ActionTask(this, 2, request));
        empty();
    }

    /**
     * The first check uses the controller's stored progress, not the new value. Example: stored 96
     * and new 50 gives animateProgress(96, 100, 100), then the bar is hidden because 50 is at
     * least 40, while the web view stays as it is because 50 is below 60. This method never writes
     * host.progress.
     */
    @Override
    public final void onProgressChanged(WebView webView, int progress2) {
        int i = host.progress;
        if (i >= 95 && progress2 >= 40) {
            host.animateProgress(i, 100, 100);
        }
        if (progress2 >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (progress2 >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress2);
        empty();
    }

    /**
     * Every title the page reports is passed to the activity's onSearchSubmitted, but only when
     * the controller has a host activity.
     */
    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewActivity2 hostActivity = host.host;
        if (hostActivity != null) {
            hostActivity.onSearchSubmitted(title);
        }
        empty();
    }

    /**
     * Before it checks anything it posts an Event with a fixed code on the default EventBus. It
     * sets AppState.portrait to whether the orientation setting equals the literal compared here,
     * sets AppState.initialized, and applies fullscreen when the activity is a WebViewActivity2.
     * With customViewDisabled set, the new view is dismissed at once and never attached.
     */
    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        boolean previousFlag = AppState.portrait;
        EventBus.getDefault().post(new Event(332341));
        String orientationSetting = AppConfig.orientationSetting;
        empty();
        noOp("", "");
        AppState.portrait = "".equals(orientationSetting);
        AppState.initialized = true;

        if (host.activity instanceof WebViewActivity2) {
            ((WebViewActivity2) host.activity).applyFullscreen(true);
        }
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (host.customView != null) {
                // This early path still calls super, but it skips the fullscreen popup below and
                // leaves the web view hidden.
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                empty();
                return;
            }
            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that already has one, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view and its callback are stored together, so onHideCustomView can remove the
            // one and notify the other. The web view was hidden above, so the custom view fills
            // the window.
            host.customView = view;
            ViewGroup decorView = (ViewGroup) host.activity.getWindow().getDecorView();
            decorView.addView(host.customView, layoutParams);
            host.customViewCallback = customViewCallback;
        }
        // The popup shows in both branches, even after customViewDisabled dismissed the view. The
        // cast requires the activity to be a WebViewActivity2, and HintCountdownTimer is given the
        // popup.
        if (AppConfig.showPopupOnFullscreen) {
            WebViewActivity2 activity = (WebViewActivity2) host.activity;
            PopupWindow popupMenu = activity.popupMenu;
            popupMenu.showAsDropDown(activity.findViewById(R.id.app_web_view2));
            new HintCountdownTimer(popupMenu).start();
        }
        super.onShowCustomView(view, customViewCallback);
        empty();
    }

    /**
     * The early returns mean customViewCallback is only used after onShowCustomView stored a view
     * along with it. Orientation becomes landscape when the setting equals the comparison literal
     * and portrait otherwise. The field is cleared before the callback is told, so a nested
     * onHideCustomView returns at the null check. Fullscreen then goes back to
     * AppConfig.fullscreen.
     */
    @Override
    public final void onHideCustomView() {
        if (AppConfig.customViewDisabled) {
            empty();
            return;
        }
        if (host.customView == null) {
            empty();
            return;
        }
        String orientationSetting = AppConfig.orientationSetting;
        empty();
        int orientation = !orientationSetting.equals("") ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        Activity activity = host.activity;
        activity.setRequestedOrientation(orientation);
        host.customView.setVisibility(View.GONE);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(host.customView);
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        if (activity instanceof WebViewActivity2) {
            ((WebViewActivity2) activity).applyFullscreen(AppConfig.fullscreen);
        }
        empty();
    }

    /**
     * Returning true claims the request. The activity keeps the multi-Uri callback and delivers
     * the result through it once its share dialog is done.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        WebViewActivity2 activity = (WebViewActivity2) host.activity;
        activity.fileChooserCallback = valueCallback;
        activity.showShareDialog();
        return true;
    }

    /**
     * The older single-Uri path keeps its callback in legacyFileCallback, a field apart from the
     * one used by onShowFileChooser.
     */
    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        WebViewActivity2 activity = (WebViewActivity2) host.activity;
        activity.legacyFileCallback = valueCallback;
        activity.showShareDialog();
        empty();
    }
}
