/*
 * Offers the same four-item image menu as ContextMenuLongClickListener, but for SystemWebView,
 * using the platform android.webkit hit-test types. DialogClickListener handles the choice, given
 * this listener, 3 and the hit result.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import app.browser.DialogClickListener;
import app.browser3.WebViewActivity2;
import app.browser3.R;
import app.browser3.web.SystemWebView;
import app.config.AppConfig;

public final class ContextMenuLongClickListenerV2 implements View.OnLongClickListener
{
    public final Activity activity;
    public final SystemWebView webView;

    public ContextMenuLongClickListenerV2(Activity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
        emptyText();
    }

    /**
     * Returns false, leaving the press to default handling, when storage permission is missing or
     * the hit is neither an image nor an image link. The cast requires the activity to be a
     * WebViewActivity2.
     */
    @Override
    public final boolean onLongClick(View v) {
        Activity activity = this.activity;
        if(((WebViewActivity2)activity).checkStoragePermission()) {
            WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
            if(hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            }
            else if(hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                return false;
            }

            // A disabled menu still consumes image presses by returning true without showing
            // anything.
            if(!AppConfig.contextMenuEnabled) {
                return true;
            }

            AppUtils.requestAppPermissions(activity);
            String[] text_array = {activity.getString(R.string.x), activity.getString(R.string.t), activity.getString(R.string.s), activity.getString(R.string.e)};
            // The list opens with item 0 checked, and DialogClickListener receives the hit result
            // captured at press time rather than a later one.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setSingleChoiceItems(text_array, 0, new DialogClickListener(this, 3, hitTestResult));
            AlertDialog dialog = builder.create();

            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.exhibitionPictures));
            dialog.show();
            return true;
        }

        return false;
    }

    public static String emptyText()
    {
        return "";
    }

    // 空操作
    public static void discard(String first, String second)
    {
    }
}
