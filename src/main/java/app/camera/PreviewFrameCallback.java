package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands one preview frame to the handler the capture handler armed it with:
 * message previewMessage, arg1/arg2 the frame width/height, obj the NV21 bytes.
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {

    public final CameraManager manager;

    public Handler previewHandler;

    public int previewMessage;

    public PreviewFrameCallback(CameraManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Outside one-shot mode the repeating callback is removed here, so either way one frame
        // arrives per request.
        if (!manager.useOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        final Handler handler = previewHandler;
        if (handler != null) {
            final Point cameraResolution = manager.configuration.cameraResolution;
            // The size sent is the configured preview size, not one measured from the bytes.
            handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            // Disarmed after one frame until the capture handler arms it again.
            previewHandler = null;
        }
    }
}
