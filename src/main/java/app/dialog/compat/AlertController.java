/*
 * Lays out an alert dialog in code from the parts set on it before creation: a custom view or a
 * title bar with icon, a scrollable message, a list, and a right-aligned bar of negative and
 * positive buttons. installContent must run when the dialog is created, because it requests the
 * no-title feature before setting content. It builds only the parts that are set. Both buttons
 * route their clicks through this object, which calls the matching listener with its button code
 * and then dismisses.
 */
package app.dialog.compat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;

import app.browser3.R;

/**
 * The parts of an AlertDialog (title, icon, message, custom view, list, buttons), set by
 * DialogBuilder before the dialog is shown and laid out when the dialog is created.
 */
public final class AlertController implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;
    /** The list layout: one RecycleListView. */
    public final int listLayout;
    /** Row of a checkable list: text with a check mark. */
    public final int multiChoiceItemLayout;
    /** Row of a list picked with one tap: plain text. */
    public final int singleChoiceItemLayout;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    /** Shown in place of the title and icon. */
    public View customView;
    public ListAdapter adapter;
    /**
     * -1 means no row starts checked; installContent checks and scrolls to any index above -1.
     */
    public int checkedItem = -1;
    /**
     * Added to the layout only when set; the adapter is attached in installContent.
     */
    public RecycleListView listView;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Null until installContent creates it; onClick matches clicks against it by identity.
     */
    public Button positiveButton;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public Button negativeButton;

    public AlertController(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.listLayout = R.layout.dialog_list;
        this.multiChoiceItemLayout = R.layout.dialog_multichoice_item;
        this.singleChoiceItemLayout = R.layout.dialog_singlechoice_item;
    }

    /**
     * Only the positive and negative slots exist; any other code, such as the neutral button,
     * throws. Setting a slot again replaces its text and listener.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            positiveText = text;
            positiveListener = listener;
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            negativeText = text;
            negativeListener = listener;
            break;
        default:
            throw new IllegalArgumentException("Button does not exist");
        }
    }

    /** Builds the dialog's content from the parts that are set. */
    public void installContent() {
        // The window's own title is turned off, and the title is drawn in the bar below. Window
        // features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        boolean header = customView != null || title != null || icon != null || message != null;
        // Example: at density 2, there is 48 px of top padding with a header and 16 px for a bare
        // list or buttons.
        root.setPadding(0, header ? padding : dp(8), 0, 0);

        // A custom view takes the place of the title bar only; the message, list and buttons are
        // still added after it.
        if (customView != null) {
            root.addView(customView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (title != null || icon != null) {
            LinearLayout titleBar = new LinearLayout(context);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            titleBar.setPadding(padding, 0, padding, dp(12));
            // The icon view is made even without an icon but hidden (GONE), so it takes no space.
            iconView = new ImageView(context);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(32), dp(32));
            iconParams.setMarginEnd(dp(8));
            titleBar.addView(iconView, iconParams);
            titleView = new TextView(context);
            titleView.setTextAppearance(android.R.style.TextAppearance_Material_DialogWindowTitle);
            titleView.setText(title);
            // Width 0 with weight 1 gives the title all the width the icon leaves.
            titleBar.addView(titleView, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(titleBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (message != null) {
            ScrollView scrollView = new ScrollView(context);
            messageView = new TextView(context);
            messageView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            messageView.setPadding(padding, 0, padding, dp(12));
            messageView.setText(message);
            scrollView.addView(messageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1: the message and list share the height left after the header
            // and buttons, and the message scrolls within its share.
            root.addView(scrollView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (listView != null) {
            listView.setAdapter(adapter);
            // setItemChecked marks the row, and setSelection scrolls it into view.
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            root.addView(listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (positiveText != null || negativeText != null) {
            LinearLayout buttonBar = new LinearLayout(context, null, android.R.attr.buttonBarStyle);
            buttonBar.setOrientation(LinearLayout.HORIZONTAL);
            buttonBar.setGravity(Gravity.END);
            buttonBar.setPadding(dp(8), dp(4), dp(8), dp(4));
            // The negative button is added first, so with END gravity the positive button sits at
            // the right edge.
            if (negativeText != null) {
                negativeButton = newButton(negativeText);
                buttonBar.addView(negativeButton);
            }
            if (positiveText != null) {
                positiveButton = newButton(positiveText);
                buttonBar.addView(positiveButton);
            }
            root.addView(buttonBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        dialog.setContentView(root);
    }

    /** A button calls its listener with its own kind, then closes the dialog. */
    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity; a click from any other view calls no listener.
        if (view == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (view == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        // The dialog closes after every click, even when the button has no listener.
        dialog.dismiss();
    }

    private Button newButton(CharSequence text) {
        Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded: at density 1.33, dp(24) = 31.92, which rounds to 32 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
