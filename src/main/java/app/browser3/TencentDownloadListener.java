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


    public TencentDownloadListener(WebViewActivity2 WebViewActivity) {
        host = WebViewActivity;
        traceTencent();
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2,
            String s3, long l) {
        AppUtils.getTask().execute(
                new ActionTask(this, 10, s));
        traceTencent();
    }
}
