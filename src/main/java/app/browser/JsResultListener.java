package app.browser;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// A button of the X5 page's alert/confirm dialog: an odd kind confirms, an even kind cancels.
public final class JsResultListener implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Exactly one of confirm or cancel is called. Java's % keeps the sign, so kind -1 cancels.
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
