/*
 * Builds an AlertDialog from a DialogParams bag. The Context constructor resolves a theme and
 * creates the params; callers fill them, and create copies title, icon, message, buttons, list and
 * listeners onto the dialog's AlertController. The other constructors keep a style and option
 * objects in the same params field. Because create casts params to DialogParams, it needs a
 * builder made by the Context constructor.
 */
package app.dialog;

import options.DialogOption;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;

import app.dialog.compat.AlertController;
import app.dialog.compat.AlertDialog;
import compat.DialogItemClickListener;
import compat.DialogListAdapter;
import app.dialog.compat.DialogParams;

import keys.DialogKeyListener;

public final class DialogBuilder {

    private static final int MODE_DARK = 62;

    public final int themeResId;
    /**
     * Holds either a DialogParams or an array of options, depending on which constructor ran.
     */
    public final Object params;

    public DialogBuilder(Context context) {
        // The theme is resolved twice. The first result becomes themeResId for the dialog; the
        // second, resolved from the first, themes the wrapper context that DialogParams inflates
        // with.
        int resolved0 = AlertDialog.resolveTheme(context, 0);
        int resolved1 = AlertDialog.resolveTheme(context, resolved0);
        this.themeResId = resolved0;
        this.params = new DialogParams(new ContextThemeWrapper(context, resolved1));
        emptyString();
    }

    public DialogBuilder(int style, DialogOption option) {
        this.themeResId = style;
        this.params = new DialogOption[] { option };
        emptyString();
    }

    public DialogBuilder(DialogOption first, DialogOption second) {
        this.themeResId = MODE_DARK;
        this.params = new DialogOption[] { first, second };
        emptyString();
    }

    public DialogBuilder(int style, Object[] args) {
        this.themeResId = style;
        this.params = args;
        emptyString();
    }

    public final AlertDialog create() {
        DialogParams dialogParams = (DialogParams) this.params;
        AlertDialog dialog = new AlertDialog(dialogParams.context, this.themeResId);
        View view = dialogParams.customView;
        AlertController alertController = dialog.controller;
        // A custom view takes the place of the title and icon, which are applied only when no
        // custom view is set. The message and buttons below apply in both cases.
        if (view != null) {
            alertController.customView = view;
        } else {
            CharSequence title = dialogParams.title;
            if (title != null) {
                alertController.title = title;
                // Values go to the controller fields first, and each view is updated only if the
                // controller has already created it.
                TextView textView = alertController.titleView;
                if (textView != null) {
                    textView.setText(title);
                }
            }
            Drawable icon = dialogParams.icon;
            if (icon != null) {
                alertController.icon = icon;
                ImageView imageView = alertController.iconView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    alertController.iconView.setImageDrawable(icon);
                }
            }
        }
        CharSequence message = dialogParams.message;
        if (message != null) {
            alertController.message = message;
            TextView textView = alertController.messageView;
            if (textView != null) {
                textView.setText(message);
            }
        }
        CharSequence positiveText = dialogParams.positiveText;
        // Each button is added only when its text is set; a listener without text is ignored.
        if (positiveText != null) {
            alertController.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, dialogParams.positiveListener);
        }
        CharSequence negativeText = dialogParams.negativeText;
        if (negativeText != null) {
            alertController.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, dialogParams.negativeListener);
        }
        // A list is built when either items or a ready adapter is supplied. A supplied adapter
        // wins; otherwise the items are wrapped in a DialogListAdapter, using the row layout
        // chosen by checkable and android.R.id.text1 as the text view.
        if (dialogParams.items != null || dialogParams.adapter != null) {
            LayoutInflater inflater = dialogParams.inflater;
            int layoutId = alertController.listLayout;
            RecycleListView listView = (RecycleListView) inflater.inflate(layoutId, null);
            int selectLayout = dialogParams.checkable ? alertController.multiChoiceItemLayout : alertController.singleChoiceItemLayout;
            Object adapter = dialogParams.adapter;
            if (adapter == null) {
                CharSequence[] items = dialogParams.items;
                adapter = new DialogListAdapter(dialogParams.context, selectLayout, android.R.id.text1, items);
            }
            alertController.adapter = (ListAdapter) adapter;
            alertController.checkedItem = dialogParams.checkedItem;
            // Item clicks are wired only when itemListener is set, and the click listener receives
            // both the params and the controller.
            if (dialogParams.itemListener != null) {
                listView.setOnItemClickListener(new DialogItemClickListener(dialogParams, alertController));
            }
            if (dialogParams.checkable) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            alertController.listView = listView;
        }
        // Every dialog built here can be cancelled by back or by touching outside, reports
        // cancellation to cancelListener and has its dismiss listener cleared.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(dialogParams.cancelListener);
        dialog.setOnDismissListener(null);
        DialogKeyListener keyListener = dialogParams.keyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        emptyString();
        return dialog;
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }
}
