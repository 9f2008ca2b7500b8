package app.browser3;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import app.browser2.AppUtils;
import app.task.MainThreadTask;

/** Runnable dispatching on a kind id. */
public final class DelayedUiTask implements Runnable {
  public final int kind; public final Object target;
  public DelayedUiTask(int kind, Object target) { this.kind = kind; this.target = target; placeholder(); }

  public static String placeholder() { return ""; }

  public static void logStub(String name, String value) { }

  @Override public void run() {
    switch (kind) {
      case 0: {
        final DownloadProgressListener progressListener = (DownloadProgressListener) target;
        progressListener.clickListener.activity.toolbarView.setVisibility(8);
        placeholder(); return;
      }
      case 1: {
        final RefreshHost host = (RefreshHost) target;
        // Remaining time before the refresh may be completed.
        PtrClassicFrameLayout layout = host.refreshLayout;
        int delay = (int) (layout.p - (System.currentTimeMillis() - layout.q));
        if (delay <= 0) {
            layout.a = 4;
            if (!layout.l.c || !layout.a()) {
                layout.c();
            }
        } else {
            layout.postDelayed(layout.t, delay);
        }
        placeholder(); return;
      }
      case 2: {
        final RefreshHost host = (RefreshHost) target;
        // Remaining time before the refresh may be completed.
        PtrClassicFrameLayout layout = host.refreshLayout;
        int delay = (int) (layout.p - (System.currentTimeMillis() - layout.q));
        if (delay <= 0) {
            layout.a = 4;
            if (!layout.l.c || !layout.a()) {
                layout.c();
            }
        } else {
            layout.postDelayed(layout.t, delay);
        }
        placeholder(); return;
      }
      case 3: {
        final MainThreadTask mainThreadTask = (MainThreadTask) target;
        final Context context = ((TencentDownloadListener) (mainThreadTask.primary)).host.context;
        AppUtils.showToast(context, context.getString(R.string.message_retry_max_limited_drop));
        placeholder(); return;
      }
      default: {
        final MainThreadTask mainThreadTask = (MainThreadTask) target;
        final Context context = ((SystemDownloadListener) (mainThreadTask.primary)).host.context;
        AppUtils.showToast(context, context.getString(R.string.message_retry_max_limited_drop));
        placeholder(); return;
      }
    }
  }
}
