/*
 * Decides when the pull-to-refresh layout may start and what a refresh does to the page in
 * WebViewActivity2. Mode 0 acts on the X5 WebView and any other mode on the system WebView. Both
 * either reload the page or load the activity's stored currentUrl. Each then posts a DelayedUiTask
 * after one second, passing 1 or 2 according to mode.
 */
package app.browser3;

import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import app.browser2.WebState;
import refresh.BrowserStatus;
import in.srain.cube.views.ptr.PtrFrameLayout;

public final class PullRefreshHandler extends BrowserStatus {
    public final int mode;
    public final WebState state;
    public final PtrClassicFrameLayout refreshLayout;

    public static String markerText() {
        return "";
    }

    public static void logPairReload(String message, String current) {
    }


    public PullRefreshHandler( WebState state, PtrClassicFrameLayout refreshLayout, int mode) {
        super(0);
        this.mode = mode;
        this.state = state;
        this.refreshLayout = refreshLayout;
        markerText();
    }

    @Override
    public boolean canRefresh(View view) {

        switch (mode) {
        case 0:
        default:
            // A pull starts a refresh only once the view cannot scroll further up, that is, when
            // its top is showing.
            return !view.canScrollVertically(-1);
        }
    }

    @Override
    public void onRefresh(PtrFrameLayout frame) {

        switch (mode) {
        case 0:
            WebViewActivity2 activity = (WebViewActivity2) state.target;
            // With no current WebView nothing is reloaded, but the delayed task is still posted.
            if (activity.currentWebView != null) {
                String currentUrl = activity.x5WebView.getUrl();
                markerText();
                // A null URL, or one ending in the suffix from StringDecoder, loads currentUrl
                // afresh instead of reloading.
                if (currentUrl == null || currentUrl.endsWith(
                        StringDecoder.decode(""))) {
                    activity.x5WebView
                            .loadUrl(activity.currentUrl);
                } else {
                    activity.x5WebView.reload();
                }
            }
            // Posted one second after the pull, whatever happened above.
            frame.postDelayed(
                    new DelayedUiTask(1, this),
                    1000);
            markerText();
            break;
        default:
            activity = (WebViewActivity2) state.target;
            if (activity.currentWebView != null) {
                String currentUrl = activity.systemWebView.getUrl();
                markerText();
                logPairReload(
                        "",
                        "");
                if (currentUrl == null || currentUrl.endsWith(
                        StringDecoder.decode(""))) {
                    activity.systemWebView
                            .loadUrl(activity.currentUrl);
                } else {
                    activity.systemWebView.reload();
                }
            }
            frame.postDelayed(
                    new DelayedUiTask(2, this),
                    1000);
            markerText();
            break;
        }
    }

}
