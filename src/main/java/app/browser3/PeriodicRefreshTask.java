/*
 * Clears the activity's clipboard and posts itself again on handler after 2000 ms, so once started
 * it repeats until removed from the handler; both kinds behave the same.
 */
package app.browser3;

import android.os.Handler;

/** Runnable that repeats every two seconds; dispatches on a kind id. */
public final class PeriodicRefreshTask implements Runnable {
  public final int kind; public final WebViewActivity2 activity; public final Handler handler;
  public PeriodicRefreshTask(WebViewActivity2 activity, Handler handler, int kind) { this.kind = kind; this.activity = activity; this.handler = handler; placeholder(); }

  @Override public void run() {
    switch (kind) {
      case 0: activity.clearClipboard();
        // Re-posting from inside run makes the repeat; the first run has to be posted by the
        // caller.
        handler.postDelayed(this, 2000);
        placeholder(); return;
      default: activity.clearClipboard();
        handler.postDelayed(this, 2000);
        placeholder(); return;
    }
  }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
