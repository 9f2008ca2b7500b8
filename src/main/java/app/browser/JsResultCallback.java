package app.browser;

import android.content.DialogInterface;
import android.webkit.JsResult;

// A button of the system page's alert/confirm dialog: an odd kind confirms, an even kind cancels.
public final class JsResultCallback implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int kind;

    public JsResultCallback(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Exactly one of confirm or cancel is called. A negative odd kind gives -1 here and
        // cancels.
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
