/*
 * Copies the current text of an EditText to the system clipboard when a view is clicked, then
 * shows a short toast.
 */
package app.browser2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;

public final class CopyClickListener implements View.OnClickListener {
    public final WebViewActivity2 activity;
    public final EditText source;

    public CopyClickListener(WebViewActivity2 activity, EditText source) {
        this.activity = activity;
        this.source = source;
        emptyString();
    }

    public static void note(String label, String value) {
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        emptyString();
        // getSystemService(Class) is available from API 23 on.
        ClipboardManager clipboardManager = activity.getSystemService(ClipboardManager.class);
        EditText source = this.source;
        // The text is read at click time, so later edits are what gets copied; the same text
        // serves as both the clip label and the clip content.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(source.getText(), source.getText()));
        emptyString();
        note("", "");
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity,
                StringDecoder.decode(""), 0)
                .show();
        emptyString();
    }
}
