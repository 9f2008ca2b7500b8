/*
 * Responds to dialog clicks by running the action selected by kind, casting payload and target to
 * the types that kind expects. Kind 0 grants a geolocation request, 1 passes a string to the
 * activity's saveImageOrOpen, 2 opens the payload URI in another app, and any other kind saves the
 * long-pressed item on a background thread.
 */
package app.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser2.ContextMenuLongClickListenerV2;
import app.browser2.ImageSaveTask;
import app.browser2.UpdateChecker;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object payload;
    public final Object target;

	/**
	 * The two constructors differ only in argument order, and the second accepts only a String
	 * payload.
	 */
	public DialogClickListener(Object payload, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
		blankString();
	}

	public DialogClickListener(Object target, String payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
		blankString();
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
		// Grants permission to the origin held in payload, and the last true asks for the decision
		// to be retained.
		case 0:
			((GeolocationPermissionsCallback) target).invoke((String) payload, true, true);
			blankString();
			break;
		case 1: {
			WebViewActivity2 activity = ((UpdateChecker) target).context;
			activity.saveImageOrOpen(activity, (String) payload);
			blankString();
			break;
		}
		// The dialog is dismissed only after startActivity returns, so it stays open if the launch
		// throws.
		case 2:
			Uri uri = Uri.parse((String) payload);
			blankString();
			String intentAction = StringDecoder.decode("");
			Intent intent = new Intent(intentAction, uri);
			((WebViewActivity2) target).startActivity(intent);
			dialog.dismiss();
			blankString();
			break;
		default:
			WebView.HitTestResult result = ((WebView.HitTestResult) target);
			String extra = result.getExtra();
			// Here which is the chosen item index: indexes below 3 start an ImageSaveTask for the
			// hit-test extra on a new thread, and the dialog is cancelled after any choice.
			if (which < 3) {
				Activity activity = ((ContextMenuLongClickListenerV2) payload).activity;
				ImageSaveTask task = new ImageSaveTask(extra, activity,
						which, 0);
				new Thread(task).start();
			}
			dialog.cancel();
			blankString();
		}
	}

    public static java.lang.String blankString() {
        return "";
    }
    public static void doNothing(String first, String second) {
    }
}
