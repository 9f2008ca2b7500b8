/*
 * Switches the URL field between editing and display as it gains and loses focus. On gaining focus
 * with a page loaded, the field is cleared for typing; on losing focus it shows the page title,
 * cut to 14 characters, and hides the soft keyboard. currentWebView decides whether the x5 or the
 * system web view is queried.
 */
package app.browser3;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.browser3.web.BrowserWebView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
  public final WebViewActivity2 activity;
  public FocusChangeListener(WebViewActivity2 activity) { this.activity = activity; placeholder(); }
  @Override public void onFocusChange(View view, boolean hasFocus) {
    if (activity.currentWebView == null) {
        placeholder();
        return;
    }
    if (hasFocus) {
        if (activity.currentWebView instanceof BrowserWebView) {
            // With no URL loaded yet the field keeps its current text.
            if (activity.x5WebView.getUrl() == null) {
                placeholder();
                return;
            }
        } else {
           if (activity.systemWebView.getUrl() == null) {
             placeholder();
             return;
          }
     }
        activity.urlEditText.setText("");
    } else {
        String title;
        if (activity.currentWebView instanceof BrowserWebView) {
            title = activity.x5WebView.getTitle();
        } else {
            title = activity.systemWebView.getTitle();
        }
        // Longer titles keep only their first 14 characters, so a 20-character title shows
        // characters 0 to 13; a null title leaves the field empty.
        if (title != null && title.length() > 14) {
            activity.urlEditText.setText(String.valueOf(title.subSequence(0, 14)) + "");
        } else {
            activity.urlEditText.setText(title);
        }
        activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    placeholder();
  }
  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
