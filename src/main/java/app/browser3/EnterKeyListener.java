/*
 * Loads the URL field's text when Enter is pressed in it; returning false leaves the key event
 * unconsumed, so other handlers still receive it.
 */
package app.browser3;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyListener implements View.OnKeyListener {
  public final WebViewActivity2 activity;
  public EnterKeyListener(WebViewActivity2 activity) { this.activity = activity; placeholder(); }

  @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
    // Checking ACTION_DOWN keeps one press from loading twice, since Enter also sends ACTION_UP.
    if (keyCode == KeyEvent.KEYCODE_ENTER &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
          activity.loadUrl(activity.urlEditText.getText().toString());
    }
    return false;
  }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
