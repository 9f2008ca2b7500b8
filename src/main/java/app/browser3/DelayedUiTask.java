/*
 * Runnable whose action is chosen by the kind passed to its constructor, with target cast to the
 * type that kind expects. Kind 0 hides the toolbar of a DownloadProgressListener's activity, kinds
 * 1 and 2 finish a pull refresh, and kind 3 and every other value show a retry-limit toast using a
 * download listener's host context. A kind paired with the wrong target fails with
 * ClassCastException when run.
 */
package app.browser3;

import android.content.Context;
import android.view.View;

import app.browser2.AppUtils;
import app.task.ActionTask;

/** Runnable dispatching on a kind id. */
public final class DelayedUiTask implements Runnable {
  /**
   * kind selects the case in run; target must be the object that case casts to, since nothing
   * checks the pairing earlier.
   */
  public final int kind; public final Object target;
  public DelayedUiTask(int kind, Object target) { this.kind = kind; this.target = target; placeholder(); }

  public static String placeholder() { return ""; }

  public static void logStub(String name, String value) { }

  @Override public void run() {
    switch (kind) {
      case 0: {
        final DownloadProgressListener progressListener = (DownloadProgressListener) target;
        progressListener.clickListener.activity.toolbarView.setVisibility(View.GONE);
        placeholder(); return;
      }
      case 1: {
        final PullRefreshHandler host = (PullRefreshHandler) target;
        // Remaining time before the refresh may be completed.
        host.refreshLayout.refreshComplete();
        placeholder(); return;
      }
      case 2: {
        final PullRefreshHandler host = (PullRefreshHandler) target;
        // Remaining time before the refresh may be completed.
        host.refreshLayout.refreshComplete();
        placeholder(); return;
      }
      case 3: {
        final ActionTask mainThreadTask = (ActionTask) target;
        // Kind 3 expects the ActionTask's primary to be a TencentDownloadListener, while the
        // default case expects a SystemDownloadListener.
        final Context context = ((TencentDownloadListener) (mainThreadTask.primary)).host;
        AppUtils.showToast(context, context.getString(R.string.message_retry_max_limited_drop));
        placeholder(); return;
      }
      // Every kind outside 0 to 3, negatives included, lands here.
      default: {
        final ActionTask mainThreadTask = (ActionTask) target;
        final Context context = ((SystemDownloadListener) (mainThreadTask.primary)).host;
        AppUtils.showToast(context, context.getString(R.string.message_retry_max_limited_drop));
        placeholder(); return;
      }
    }
  }
}
