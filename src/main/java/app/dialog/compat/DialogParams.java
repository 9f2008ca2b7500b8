/*
 * Mutable settings for one dialog, filled by callers and read once by DialogBuilder.create. Only
 * context and inflater are fixed, taken from the themed wrapper at construction.
 */
package app.dialog.compat;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import app.browser3.DialogCancelListener;
import app.browser3.StringDecoder;

import keys.DialogKeyListener;

public final class DialogParams {
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;
    public Drawable icon;
    public CharSequence title;
    public View customView;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public Object adapter;
    public DialogInterface.OnClickListener itemListener;
    public boolean checkable;
    /**
     * Starts at -1 instead of 0, and create copies it to the controller unchanged.
     */
    public int checkedItem = -1;
    public DialogCancelListener cancelListener;
    public DialogKeyListener keyListener;

    public DialogParams(ContextThemeWrapper context) {
        this.context = context;
        emptyString();
        trace("", "");
        String serviceName = StringDecoder.decode("");
        // Taking the inflater from the ContextThemeWrapper means inflated list and row layouts use
        // the wrapper's theme. getSystemService(Class) needs API 23 or later.
        this.inflater = context.getSystemService(LayoutInflater.class);
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void trace(String tag, String message) {}
}
