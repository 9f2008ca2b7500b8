/*
 * Catches downloads started in WebViewActivity2's platform WebView and queues an ActionTask with
 * code 11 and the URL on the executor from AppUtils.getTask.
 */
package app.browser3;

import android.webkit.DownloadListener;

import app.browser2.AppUtils;
import app.task.ActionTask;

public final class SystemDownloadListener implements DownloadListener {
    public final WebViewActivity2 host;

    public static String traceSystem() {
        return "";
    }


    public static void logPairSystem(String left, String right) {
    }


    public SystemDownloadListener(WebViewActivity2 activity) {
        host = activity;
        traceSystem();
    }

    @Override
    public void onDownloadStart(
            String url,
            String userAgent,
            String contentDisposition,
            String mimeType,
            long contentLength) {
        // Only the URL is passed on; the user agent, disposition, MIME type and length are
        // ignored.
        AppUtils.getTask().execute(
                new ActionTask(this, 11, url));
        traceSystem();
    }
}
