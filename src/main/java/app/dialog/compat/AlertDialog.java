package app.dialog.compat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

/** The dialog DialogBuilder creates: its controller holds the parts and lays them out on create. */
public class AlertDialog extends Dialog {
    public final AlertController controller;

    public AlertDialog(Context context, int themeResId) {
        super(context, resolveTheme(context, themeResId));
        this.controller = new AlertController(getContext(), this);
    }

    /** A theme resource id is kept as it is; 0 stands for the context's alertDialogTheme. */
    public static int resolveTheme(Context context, int themeResId) {
        // An id whose top byte, the package byte, is nonzero is taken as a real theme. 0 falls
        // through to the context's alertDialogTheme.
        if (((themeResId >>> 24) & 0xff) >= 1) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller lays out its parts only once the dialog is created, so the parts can
        // still be set after the constructor.
        controller.installContent();
    }
}
