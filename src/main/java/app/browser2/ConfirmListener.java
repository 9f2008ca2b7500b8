/*
 * A dialog button listener that only dismisses its dialog, unless it was built with an owner
 * activity; in that case it passes the stored text and key to AppUtils.showCopyDialog.
 */
package app.browser2;

import android.content.DialogInterface;

import app.browser3.WebViewActivity2;

public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final WebViewActivity2 owner;
    public final String text;
    public final String key;

    public ConfirmListener(WebViewActivity2 owner, String text, String key) {
        this.owner = owner;
        this.text = text;
        this.key = key;
        emptyString();
    }

    /** The notice dialog's cancel button: it only closes the notice. */
    public ConfirmListener(boolean cancelable) {
        // All three fields are null here, which onClick reads as the signal to dismiss only; the
        // cancelable argument is not stored.
        this(null, null, null);
    }

    public static void note(String label, String value) {
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.owner == null) {
            dialog.dismiss();
            return;
        }
        AppUtils.showCopyDialog(this.owner, this.text, this.key);
        emptyString();
    }
}
