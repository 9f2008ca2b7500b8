/*
 * Routes a click on one of PromptDialog's two buttons to that dialog's matching listener, then
 * dismisses the dialog. Index 0 selects the negative listener and any other index the positive
 * one. PromptDialog.onCreate wires index 0 to the negative button and index 1 to the positive one.
 */
package app.browser3;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final PromptDialog dialog;
    public final int index;

    public static String traceButton() {
        return "";
    }


    public static void logPairButton(String s0, String s1) {
    }


    public DialogButtonListener(PromptDialog pd, int index) {
        this.index = index;
        this.dialog = pd;
        traceButton();
    }

    @Override
    public void onClick(View view) {
        switch (index) {
        case 0:
            PromptDialog pd = dialog;
            // If the listener throws, dismiss is skipped and the exception is discarded, so the
            // dialog stays open.
            try {
                if (null != pd.negativeListener) {
                    pd.negativeListener.onClick(pd, 0);
                }
                pd.dismiss();
            } catch (Exception e) {
            }
            traceButton();
            break;

        default:
            pd = dialog;
            try {
                if (null != pd.positiveListener) {
                    pd.positiveListener.onClick(pd, 0);
                }
                pd.dismiss();
            } catch (Exception e) {
            }
            traceButton();
            break;
        }
    }
}
