/*
 * Dialog button handler that picks its action from kind and reads target as the matching object.
 * Kinds 0, 1 and 3 act on a WebViewActivity2: starting an intent, requesting storage permissions
 * with request code 1, or finishing it. Kind 2 answers a three-item list by the tapped index:
 * index 0 prepares a file in the app's files directory, exposes it through FileProvider, stores
 * its URI in pendingFileUri and starts an activity with result code 11, while indexes 1 and 2 open
 * choosers with code 10000. Any other kind takes a DownloadNameTask and wires the toolbar buttons
 * for a download.
 */
package app.browser3;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import app.browser2.AppUtils;
import androidx.core.app.ActivityCompat;

/** Dialog OnClickListener dispatching on a kind id. */
public final class DialogActionListener implements DialogInterface.OnClickListener {
  /**
   * kind picks the branch in onClick and target is cast per branch, so the caller must pair them
   * correctly.
   */
  public final int kind; public final Object target;
  public DialogActionListener(int kind, Object target) { this.kind = kind; this.target = target; placeholder(); }

  public static String placeholder() { return ""; }

  public static void logStub(String name, String value) { }

  @Override public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0: {
        dialog.dismiss();
        placeholder();
        Intent intent = new Intent(StringDecoder.decode(""));
        ((WebViewActivity2) target).startActivity(intent);
        placeholder(); return;
      }
      case 1: {
        dialog.dismiss();
        // Request code 1 identifies this permission request when the activity receives the result.
        ActivityCompat.requestPermissions((WebViewActivity2) target, WebViewActivity2.STORAGE_PERMISSIONS, 1);
        placeholder(); return;
      }
      case 2: { final WebViewActivity2 activity = (WebViewActivity2) target;
        // which is the index of the tapped list item; indexes above 2 match no branch and simply
        // return.
        if (which == 0) {
            final String action = StringDecoder.decode("");
            final Intent openCameraIntent = new Intent(action);
            Uri fileUri = null;
            File dir = activity.getFilesDir();
            // The file name begins with the current time in milliseconds, so a file left from an
            // earlier pick with the same name is deleted first.
            long timestamp = System.currentTimeMillis();
            String fileName = timestamp + StringDecoder.decode("");
            File file = new File(dir, fileName);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
            } else if (file.exists()) {
                file.delete();
            }
            try {
                final Intent intent = new Intent(action);
                fileUri = FileProvider.getUriForFile(activity,
                   activity.getPackageName() + StringDecoder.decode(""),
                   file);
                // pendingFileUri is set before launching so the activity can find the file when
                // result code 11 comes back.
                activity.pendingFileUri = fileUri;
                intent.putExtra(StringDecoder.decode(""), fileUri);
                activity.startActivityForResult(intent, 11);
            } catch (Exception e) {
                final String message = e.getMessage();
                AppUtils.showToast(activity, message);
                activity.cancelFileCallbacks();
            }
        } else if (which == 1) {
            final String title = StringDecoder.decode("");
            final Intent intent = new Intent(StringDecoder.decode(""));
            intent.addCategory(StringDecoder.decode(""));
            intent.setType(StringDecoder.decode(""));
            activity.startActivityForResult(Intent.createChooser(intent, title),
              10000);
        } else if (which == 2) {
            final String title = StringDecoder.decode("");
            final String mimeTypes = "";
            final Intent intent = new Intent(StringDecoder.decode(""));
            intent.setType(mimeTypes);
            activity.startActivityForResult(Intent.createChooser(intent, title),
              10000);
        }
        placeholder(); return;
      }
      case 3: { final WebViewActivity2 activity = (WebViewActivity2) target;
        activity.finish();
        placeholder(); return;
      }
      // backButton gets a DownloadClickListener for url and is clicked at once, so the download
      // starts immediately; refresh and forward then get ActionClickListener kinds 2 and 3.
      default: { final DownloadNameTask nameTask = (DownloadNameTask) target;
        final String url = (String) nameTask.url;
        final WebViewActivity2 activity = (WebViewActivity2) nameTask.activity;
        activity.toolbarView.setVisibility(View.VISIBLE);
        activity.backButton.setOnClickListener(new DownloadClickListener(activity, url));
        activity.backButton.performClick();
        activity.refreshButton.setOnClickListener(new ActionClickListener(activity, 2));
        activity.forwardButton.setOnClickListener(new ActionClickListener(activity, 3));
        dialog.dismiss();
        placeholder(); return;
      }
    }
  }
}
