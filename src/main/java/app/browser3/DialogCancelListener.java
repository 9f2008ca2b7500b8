package app.browser3;

import android.content.DialogInterface;

/**
 * Calls the activity's cancelFileCallbacks when the dialog is cancelled by back press or outside
 * tap, so no file request is left open without a choice.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
  public final WebViewActivity2 activity;
  public DialogCancelListener(WebViewActivity2 activity) { this.activity = activity; placeholder(); }
  @Override public void onCancel(DialogInterface d) {
    activity.cancelFileCallbacks();
    placeholder();
  }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
