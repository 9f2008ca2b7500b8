/*
 * Handles a dialog button click in one of three ways, chosen by the actionKind given at
 * construction. The payload is cast to a different type in each branch. Kind 0 dismisses the
 * dialog and opens the file held in an ActionTask with an external app. Kind 1 ends the process
 * when its string is empty. Any other kind shows a non-cancelable notice over a WebViewActivity2.
 */
package app.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import app.browser.DialogCancelListener;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.task.ActionTask;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, or any other value for the notice branch.
     */
    public final int actionKind;
    /**
     * The required type depends on actionKind: an ActionTask for 0, a String for 1, a
     * WebViewActivity2 otherwise; a mismatched pair throws ClassCastException only when the button
     * is clicked.
     */
    public final Object payload;

    public DialogActionListener(int actionKind, Object payload) {
        this.actionKind = actionKind;
        this.payload = payload;
        emptyText();
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void note(String label, String value) {
    }

    /**
     * Always returns an empty string; calls that ignore the result change nothing.
     */
    public static String emptyText() {
        return "";
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object info = this.payload;
        switch (this.actionKind) {
            case 0:
                // The task's primary field must be the File to open, and secondary must be a
                // Context; the failure path below also casts secondary to Activity.
                ActionTask task = (ActionTask) info;
                dialog.dismiss();
                try {
                    emptyText();
                    Intent intent = new Intent(StringDecoder.decode(""));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri;
                        Context context = (Context) task.secondary;
                        StringBuilder sb = new StringBuilder();
                        // The provider authority is the package name plus a suffix, and it must
                        // match the authority declared for the FileProvider or getUriForFile
                        // throws IllegalArgumentException.
                        sb.append(((Context) task.secondary).getPackageName());
                        emptyText();
                        sb.append(StringDecoder.decode(""));
                        uri = FileProvider.getUriForFile(context, sb.toString(), (File) task.primary);
                        // setFlags replaces any existing flags, so the read-permission grant has
                        // to be added after it, not before.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The MIME type from CoreConstants lets the system pick an app that
                        // handles that type.
                        intent.setDataAndType(uri, CoreConstants.getMimeType((File) task.primary));
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile((File) task.primary), CoreConstants.getMimeType((File) task.primary));
                    }
                    ((Context) task.secondary).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can handle the intent, the exception text is posted to
                    // the UI thread inside an ActionTask of kind 4 together with the activity.
                    Activity activity = (Activity) task.secondary;
                    String message = e.toString();
                    int code = CoreConstants.code;
                    activity.runOnUiThread(new ActionTask(message, 4, activity));
                }
                emptyText();
                return;
            case 1:
                String text = (String) info;
                emptyText();
                // Only an empty string ends the process; any other value returns without further
                // action.
                if (text.equals("")) {
                    System.exit(0);
                }
                emptyText();
                return;
            default:
                WebViewActivity2 activity = (WebViewActivity2) info;
                // setCancelable(false) stops back presses and outside touches from closing the
                // notice; its only response comes from the negative button (-2), handled by
                // DialogCancelListener of kind 5.
                AlertDialog create = new AlertDialog.Builder(activity).create();
                emptyText();
                create.setMessage(StringDecoder.decode(""));
                emptyText();
                note("", "");
                create.setTitle(StringDecoder.decode(""));
                create.setCancelable(false);
                DialogCancelListener dialogCancelListener = new DialogCancelListener(5);
                emptyText();
                create.setButton(-2, StringDecoder.decode(""), dialogCancelListener);
                create.show();
                emptyText();
                return;
        }
    }
}
