/*
 * One click listener class serves many controls of WebViewActivity2. Each instance is bound to a
 * fixed actionId, and onClick switches on it to drive the activity's fields and methods: loading
 * and error panels, back and forward navigation across the two web view kinds, reloads,
 * orientation, camera launch and resetting a stored preference. All state lives on the activity,
 * and the listener holds only the reference. Ids without their own case behave like id 0.
 */
package app.browser3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import app.browser2.AppUtils;
import app.browser2.NameRules;
import app.browser2.PrefsRegistry;
import app.main.camera.activity.CameraActivity;

import androidx.core.app.ActivityCompat;

import com.liulishuo.okdownload.DownloadTask;

import java.util.Hashtable;

import app.browser3.web.BrowserWebView;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed at construction, so each control behaviour needs
     * its own instance.
     */
    public final int actionId;
    public final WebViewActivity2 activity;

    public ActionClickListener(WebViewActivity2 activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        emptyString();
    }

    @Override
    public final void onClick(View view) {
        boolean hasCamera = true;
        WebViewActivity2 activity = this.activity;
        switch (this.actionId) {
            // Shows the loading container before starting the load into the error web view, so the
            // overlay is already visible while that page loads.
            case 0: {
                activity.loadingContainer.setVisibility(View.VISIBLE);
                WebView errorWebView = activity.errorWebView;
                emptyString();
                errorWebView.loadUrl(StringDecoder.decode(""));
                emptyString();
                return;
            }
            case 1: {
                activity.loadingContainer.setVisibility(View.GONE);
                emptyString();
                return;
            }
            // Re-enables back, disables forward and cancels any running download, skipping a null
            // downloadTask. Unlike case 3, it also hides the toolbar.
            case 2: {
                activity.backButton.setEnabled(true);
                activity.forwardButton.setEnabled(false);
                DownloadTask downloadTask = activity.downloadTask;
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                activity.toolbarView.setVisibility(View.GONE);
                emptyString();
                return;
            }
            case 3: {
                activity.backButton.setEnabled(true);
                activity.forwardButton.setEnabled(false);
                DownloadTask downloadTask = activity.downloadTask;
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                emptyString();
                return;
            }
            case 4: {
                // currentWebView decides which engine to drive: a BrowserWebView routes to
                // x5WebView and anything else to systemWebView. instanceof is false for null, so a
                // null view reaches the else branch, where the null check stops navigation.
                ViewGroup webView = activity.currentWebView;
                if (webView instanceof BrowserWebView) {
                    if (webView != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else if (webView != null && activity.systemWebView.canGoBack()) {
                    activity.systemWebView.goBack();
                }
                emptyString();
                return;
            }
            case 5: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                emptyString();
                return;
            }
            // Uses the same routing as case 4, moving forward only when history allows it.
            case 6: {
                ViewGroup webView = activity.currentWebView;
                if (webView instanceof BrowserWebView) {
                    if (webView != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else if (webView != null && activity.systemWebView.canGoForward()) {
                    activity.systemWebView.goForward();
                }
                emptyString();
                return;
            }
            // Picks the engine the same way as case 4, but checks neither currentWebView nor
            // history before reloading.
            case 7: {
                if (activity.currentWebView instanceof BrowserWebView) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                emptyString();
                return;
            }
            case 8: {
                // Reloads by passing currentUrl back through the activity's loadUrl rather than
                // calling reload, and only once a web view exists.
                if (activity.currentWebView != null) {
                    activity.loadUrl(activity.currentUrl);
                }
                emptyString();
                return;
            }
            case 9: {
                activity.handleBackExit();
                emptyString();
                return;
            }
            case 10: {
                emptyString();
                trace("", "");
                String[] permissions = { StringDecoder.decode("") };
                // On Android 6.0 and later, the permission is requested only when it is not yet
                // granted. The request is asynchronous, so the camera probe below runs without
                // waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.hasPermissions(activity, permissions) && activity != null && !AppUtils.hasPermissions(activity, permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                }
                String[] prefixes = WebViewActivity2.STORAGE_PERMISSIONS;
                Camera camera = null;
                // Probes for a camera by opening it; any exception marks the device as having
                // none. A camera that opens is released at once, so CameraActivity can open it
                // itself.
                try {
                    camera = Camera.open();
                } catch (Exception exception) {
                    hasCamera = false;
                }
                if (hasCamera && camera != null) {
                    camera.release();
                }
                if (hasCamera) {
                    activity.startActivity(new Intent(activity, CameraActivity.class));
                } else {
                    // Without a camera, the user sees the no_camera toast and no activity starts.
                    Toast.makeText(activity, activity.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                }
                emptyString();
                return;
            }
            case 11: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                emptyString();
                return;
            }
            case 12: {
                NameRules.showMessage(activity, activity.getString(R.string.help_text));
                emptyString();
                return;
            }
            case 13: {
                // Hides the error panel and stores fragment under the same key in both the
                // in-memory PrefsRegistry.values table and the private SharedPreferences file,
                // keeping the two in step. commit writes synchronously, so the value is persisted
                // before loadHomeUrl and requestRuntimePermissions run.
                activity.errorContainer.setVisibility(View.GONE);
                Hashtable cache = PrefsRegistry.values;
                emptyString();
                trace("", "");
                String key = StringDecoder.decode("");
                emptyString();
                String fragment = "";
                cache.put(key, fragment);
                emptyString();
                SharedPreferences.Editor editor = activity
                        .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE)
                        .edit();
                editor.putString(key, fragment);
                editor.commit();
                activity.loadHomeUrl();
                activity.requestRuntimePermissions();
                emptyString();
                return;
            }
            // Any other id repeats case 0.
            default: {
                activity.loadingContainer.setVisibility(View.VISIBLE);
                WebView errorWebView = activity.errorWebView;
                emptyString();
                errorWebView.loadUrl(StringDecoder.decode(""));
                emptyString();
                return;
            }
        }
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }
}
