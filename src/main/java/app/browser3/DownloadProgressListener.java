/*
 * okdownload listener that writes a task's progress into the activity's title and handles its end.
 * progress builds size and percentage text on each callback; when the offset reaches a known total
 * it posts DelayedUiTask kind 0 to hide the toolbar, has the file scanned and shows a completion
 * toast. Chunked downloads have no known total, so taskEnd does that completion work for them
 * instead. Cancellation and errors end in toasts.
 */
package app.browser3;

import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import app.action.CoreConstants;
import app.browser2.AppUtils;

class DownloadProgressListener extends DownloadListener4 {
  /**
   * Reaches the activity through the click listener that started this download.
   */
  public final DownloadClickListener clickListener;
  public DownloadProgressListener(DownloadClickListener cl) { this.clickListener = cl; placeholder(); }
    @Override
    public void taskStart(DownloadTask task) {
      placeholder();
      String message = new StringBuilder(StringDecoder.decode("")).append(task.getFilename()).toString();
      Log.d("", message);
      placeholder();
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4Assist.Listener4Model model) {
      placeholder();
    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
      placeholder();
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
      placeholder();
    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info) {
      placeholder();
    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset) {
      placeholder();
    }

    @Override
    public void progress(DownloadTask task, long currentOffset) {
        // a server that tells no length (chunked): the total is unknown until the task ends
        long totalLength = task.getInfo().isChunked() ? -1 : task.getInfo().getTotalLength();
        String currentSize = AppUtils.formatFileSize(currentOffset);
        String totalSize = currentSize + "" + AppUtils.formatFileSize(totalLength);
        String progressStr;
        // An unknown (-1) or zero total skips the percentage branch, which also keeps the division
        // below from dividing by zero.
        if (totalLength <= 0) {
          placeholder();
          progressStr = StringDecoder.decode("");
        } else {
          DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(""));
          // Integer arithmetic truncates before formatting: 512 of 2048 bytes gives 512*100/2048 =
          // 25, and 1000 of 3000 gives 33.
          progressStr = decimalFormat.format(currentOffset * 100 / totalLength) + "";
          placeholder();
        }
        clickListener.activity.titleText.setText(task.getFilename() + "\n" + String.format(clickListener.activity.getString(R.string.text_file_download), totalSize, progressStr));
        // For chunked tasks totalLength is -1 and the offset never equals it, so completion is
        // left to taskEnd.
        if (totalLength == currentOffset) {
            // runOnUiThread runs the task at once when already on the UI thread, which is where
            // callbacks arrive with auto-callback enabled.
            clickListener.activity.runOnUiThread(new DelayedUiTask(0, this));
            CoreConstants.scanFile(clickListener.activity, task.getFile());
            AppUtils.showToast(clickListener.activity, String.format(clickListener.activity.getString(R.string.text_file_download_completed), task.getFilename()));
        }
        placeholder();
    }


    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener4Assist.Listener4Model model) {
        // Non-chunked completion is handled in progress, so COMPLETED only acts here for chunked
        // tasks.
        if (cause == EndCause.COMPLETED) {
          placeholder();
          if (task.getInfo().isChunked()) {
            clickListener.activity.runOnUiThread(new DelayedUiTask(0, this));
            CoreConstants.scanFile(clickListener.activity, task.getFile());
            AppUtils.showToast(clickListener.activity, String.format(clickListener.activity.getString(R.string.text_file_download_completed), task.getFilename()));
          }
          return;
        }
        // End causes other than COMPLETED, CANCELED and ERROR finish without a toast.
        if (cause == EndCause.CANCELED) {
            placeholder();
            AppUtils.showToast(clickListener.activity, StringDecoder.decode(""));
        } else if (cause == EndCause.ERROR) {
            placeholder();
            // realCause may be null, so a fallback text replaces its message.
            AppUtils.showToast(clickListener.activity, StringDecoder.decode("") + (realCause != null ? realCause.getMessage() : StringDecoder.decode("")));
        }
        placeholder();
    }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
