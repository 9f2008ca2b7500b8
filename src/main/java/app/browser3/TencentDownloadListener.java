/*
 * Does the same as the platform listener for the Tencent X5 WebView. Each download start queues an
 * ActionTask with code 10 and only the URL on AppUtils.getTask's executor, ignoring the other
 * arguments.
 */
package app.browser3;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser2.AppUtils;
import app.task.ActionTask;

public final class TencentDownloadListener implements DownloadListener {
    public final WebViewActivity2 host;

    public static String traceTencent() {
        return "";
    }


    public static void logPairTencent(String left, String right) {
    }


    public TencentDownloadListener(WebViewActivity2 activity) {
        host = activity;
        traceTencent();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        AppUtils.getTask().execute(
                new ActionTask(this, 10, url));
        traceTencent();
    }
}
