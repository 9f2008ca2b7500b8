/*
 * Shows a two-button prompt whose title, HTML body, button labels, listeners and size are public
 * fields set before show. onCreate builds the view from those fields and wires each button to a
 * DialogButtonListener, which runs the chosen listener and dismisses. show is skipped for a
 * finishing or destroyed activity, dismiss discards errors, and showError offers a standalone
 * error alert.
 */
package app.browser3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.browser.DialogCancelListener;

public final class PromptDialog extends Dialog {
    /**
     * Context used to inflate the layout in onCreate. The two-argument constructor leaves it null,
     * so callers set it before show.
     */
    public Activity activity;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public String negativeText;
    public String positiveText;
    public String message;
    public String htmlBody;
    /**
     * Layout size handed to addContentView. The Activity constructor sets the width from
     * prompt_dialog_width and the height to WRAP_CONTENT.
     */
    public int height;
    public int width;
    /**
     * Sets no fields, so width and height stay 0 and the other fields stay null until the caller
     * fills them.
     */
    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PromptDialog(Activity activity) {
        super(activity, R.style.PromptDialogTheme);
        width = 0;
        height = 300;
        message = null;
        htmlBody = null;
        positiveText = null;
        negativeText = null;
        positiveListener = null;
        negativeListener = null;

        try {
            this.activity = activity;
            activity.getResources();
            Window window = this.getWindow();
            width = activity.getResources()
                    .getDimensionPixelSize(R.dimen.prompt_dialog_width);
            height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Sizes the window itself; onCreate gives the content view the same width and height.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            // On failure the error is shown in a separate alert, and construction still completes.
            showError(activity, e.getLocalizedMessage());
        }
        traceDialog();
    }

    public static String traceDialog() {
        return "";
    }


    public static void logPairDialog(String left, String right) {
    }


    public static void showError(Activity activity, String message) {
        // Without an activity, no alert is built.
        if (null == activity) {
            traceDialog();
            return;
        }
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(
                activity.getString(R.string.app_dialog_title_prompt))
                .setMessage(message)
                .setIcon(R.drawable.ic_dialog_error)
                .setPositiveButton(activity.getString(R.string.app_dialog_btn_ok), new DialogCancelListener(9))
                .create();
        // Gives the alert an ordinary application window type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        traceDialog();
    }


    @Override
    public void dismiss() {
        try {
            // Any exception from the base dismiss is discarded.
            super.dismiss();
        } catch (Exception e) {
        }
        traceDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.prompt_dialog,
                null);
        TextView negative = view.findViewById(R.id.prompt_negative);
        TextView msg = view.findViewById(R.id.prompt_title);
        TextView positive = view.findViewById(R.id.prompt_positive);

        TextView html = view.findViewById(R.id.prompt_body);
        html.setText(Html.fromHtml(htmlBody));
        msg.setText(message);
        // Index 0 makes the negative button run negativeListener, and index 1 makes the positive
        // button run positiveListener.
        negative.setOnClickListener(new DialogButtonListener(this, 0));
        positive.setOnClickListener(new DialogButtonListener(this, 1));
        negative.setText(negativeText);
        positive.setText(positiveText);
        addContentView(view,
                new ViewGroup.LayoutParams(width,
                        height));
        traceDialog();
    }

    @Override
    public void show() {

        // A dialog whose activity is finishing or destroyed is never shown; with a null activity
        // the check is skipped.
        if (activity != null) {
            if (activity.isFinishing()) {
                traceDialog();
                return;
            }
            if (activity.isDestroyed()) {
                traceDialog();
                return;
            }
        }
        super.show();
        traceDialog();
    }
}
