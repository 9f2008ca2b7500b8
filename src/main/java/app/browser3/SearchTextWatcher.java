/*
 * TextWatcher on the URL field; only afterTextChanged does work, reading the field's current text,
 * and the before and on callbacks do nothing.
 */
package app.browser3;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
  public final WebViewActivity2 activity;
  public SearchTextWatcher(WebViewActivity2 activity) { this.activity = activity; placeholder(); }
  @Override public void afterTextChanged(Editable s) {
    String keyword;
    // Checks getText for null before calling toString so an empty editable cannot throw here.
    keyword = activity.urlEditText.getText() != null ? activity.urlEditText.getText().toString() : null;
    if (keyword != null) {
        keyword = activity.urlEditText.getText().toString();
        placeholder();
        keyword.equalsIgnoreCase("");
    }
    placeholder();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { placeholder(); }
  @Override public void onTextChanged(CharSequence s, int startIndex, int beforeLength, int afterLength) { placeholder(); }

  public static String placeholder() { return ""; }
  public static void logStub(String name, String value) { }
}
