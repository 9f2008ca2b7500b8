package app.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

// A dialog button that closes its dialog. The buttons after a refused (4), expired (2)
// or declined (5) activation also end the app: the licence check stays in force.
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogCancelListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first in every kind, before the activity is finished.
        dialog.dismiss();
        switch (kind) {
            case 2:
            case 4:
            case 5: {
                if (dialog instanceof Dialog) {
                    Context context = ((Dialog) dialog).getContext();
                    // The dialog's context can be a wrapper around the activity, so wrappers are
                    // peeled off until an activity is reached or none is left.
                    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                // The exit runs even when no activity was found, so kinds 2, 4 and 5 always end
                // the process.
                System.exit(0);
                break;
            }
            default:
                break;
        }
    }
}
