/*
 * On click, cancels any running download of the activity, then builds and enqueues an okdownload
 * task saving url into the public Pictures directory under the name resolveFileName gives.
 * Progress goes every 100 ms, on the UI thread, to a DownloadProgressListener; the back button is
 * disabled and forward enabled.
 */
package app.browser3;

import android.os.Environment;
import android.view.View;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

public final class DownloadClickListener implements View.OnClickListener {
  public final WebViewActivity2 activity;
  public final String url;
  public DownloadClickListener(WebViewActivity2 activity, String url) { this.activity = activity; this.url = url; placeholder(); }

  @Override public void onClick(View view) {
    // The activity tracks one download, so the previous task is cancelled before the field is
    // replaced.
    if (null != activity.downloadTask) {
        activity.downloadTask.cancel();
    }
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    if (!dir.exists()) {
        dir.mkdirs();
    }
    activity.downloadTask = new DownloadTask.Builder(url, dir)
            .setFilename(WebViewActivity2.resolveFileName(url))
            .setMinIntervalMillisCallbackProcess(100)
                    .setPassIfAlreadyCompleted(false)
                    .setAutoCallbackToUIThread(true)
                    .build();
    activity.downloadTask.enqueue(new DownloadProgressListener(this));
    activity.backButton.setEnabled(false);
    activity.forwardButton.setEnabled(true);
    placeholder();
  }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
