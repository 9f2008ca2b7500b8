package app.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * When a focus run ends, tells the armed handler (after a pause) so that it focuses again.
 */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {

    /** Pause between two focus runs. */
    public static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    public Handler autoFocusHandler;

    public int autoFocusMessage;

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        final Handler handler = autoFocusHandler;
        if (handler != null) {
            // obj carries the success flag, boxed as a Boolean.
            handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            // Cleared after one use, so each arming gives one message. A focus end with no new
            // arming is dropped.
            autoFocusHandler = null;
        }
    }
}
