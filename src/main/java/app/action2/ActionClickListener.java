/*
 * Routes a click on a CameraActivity control by the mode fixed when the listener is built. Mode 0
 * closes the activity. Mode 1 flips the activity's flashOn flag and applies it. Any other mode
 * opens a chooser for an intent built from decoded strings, and the answer comes back through the
 * activity's result callback.
 */
package app.action2;

import android.content.Intent;
import android.view.View;

import app.browser3.StringDecoder;
import app.main.camera.activity.CameraActivity;

public final class ActionClickListener implements View.OnClickListener{
    public final int mode;
    public final CameraActivity activity;

    public ActionClickListener(CameraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        blankMarker();
    }

    public static String blankMarker() {
        return "";
    }

    public static void logNoopAction(String tag, String msg) {}

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                blankMarker();
                return;
            case 1:
                // The flag is flipped before toggleFlash runs, so the activity already holds the
                // new requested state when toggleFlash is called.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                blankMarker();
                return;
            default:
                blankMarker();
                logNoopAction("", "");
                final Intent intent = new Intent(StringDecoder.decode(""));
                blankMarker();
                intent.setType(StringDecoder.decode(""));
                blankMarker();
                // Request code 100 lets the activity tell this chooser's result apart from its
                // other activity results.
                activity.startActivityForResult(Intent.createChooser(intent, StringDecoder.decode("")), 100);
                blankMarker();
                return;
        }
    }

}
