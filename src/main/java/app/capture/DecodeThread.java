/*
 * Hosts DecodeHandler on a thread of its own. The constructor prepares decoding hints, and run
 * builds the handler on this thread's looper, then releases readyLatch. Callers must start the
 * thread and wait on readyLatch before reading handler, as CaptureHandler does.
 */
package app.capture;

import android.os.Looper;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import com.google.zxing.DecodeHintType;

import app.list.ItemListHolder;
import app.main.camera.activity.CameraActivity;

/**
 * Runs the decode handler on its own looper thread.
 */
public final class DecodeThread extends Thread {

    public DecodeHandler handler;

    public final CameraActivity activity;

    public final CountDownLatch readyLatch;

    public final Hashtable hints;

    public DecodeThread(final CameraActivity activity, final ItemListHolder itemListHolder) {
        this.activity = activity;
        this.readyLatch = new CountDownLatch(1);
        this.hints = new Hashtable<>(3);
        // The hints allow 1D, QR and Data Matrix formats and send result-point callbacks to the
        // ItemListHolder.
        final Vector vector = new Vector<>();
        vector.addAll(DecodeFormats.ONE_D_FORMATS);
        vector.addAll(DecodeFormats.QR_CODE_FORMATS);
        vector.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, itemListHolder);
        blankMarkerThread();
    }

    public static void logNoopThread(String tag, String msg) {    }

    public static String blankMarkerThread() {
        return "";  // intentional no-op
    }

    @Override
    public final void run() {
        Looper.prepare();
        this.handler = new DecodeHandler(this.activity, hints);
        // The handler is created after Looper.prepare so it binds to this thread. The latch is
        // released only after the handler field is set, so waiters never read it as null.
        this.readyLatch.countDown();
        Looper.loop();
        blankMarkerThread();
    }
}
