package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the back camera for the scanner: opens it onto the preview surface,
 * keeps its configuration and the two callbacks the capture handler arms.
 */
public final class CameraManager {

    /** The one manager, made by CameraActivity.onCreate. */
    public static CameraManager instance;

    /** The open camera, or null while the scanner is not showing. */
    public static Camera camera;

    public final Context context;

    public final CameraConfiguration configuration;

    /** Ask for one frame at a time (the capture handler asks again after each decode). */
    public boolean useOneShotPreviewCallback = true;

    public final PreviewFrameCallback previewCallback;

    public final AutoFocusCallback autoFocusCallback;

    public boolean initialized;

    public boolean previewing;

    /** The framing rectangle in preview-frame coordinates; DecodeHandler fills it from getFramingRect(). */
    public Rect framingRect;

    /** The framing rectangle on the screen, where the viewfinder draws it. */
    public Rect screenFramingRect;

    public CameraManager(Context context) {
        this.context = context;
        this.configuration = new CameraConfiguration(context);
        this.previewCallback = new PreviewFrameCallback(this);
        this.autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * Opens the camera if it is not open yet and shows its preview on the holder's surface.
     */
    public final void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open gives null when there is no back-facing camera. That case is reported as
            // an IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
        }
        // The preview surface is set on every call, also when the camera was already open.
        camera.setPreviewDisplay(holder);
        // Sizes and format are read only once per manager. Later opens reuse them.
        if (!initialized) {
            initialized = true;
            configuration.initFromCameraParameters(camera);
        }
        // The parameters are applied on every call, after the sizes have been read.
        configuration.setDesiredCameraParameters(camera);
    }

    /**
     * The square on the screen the user holds the code in: centred, five eighths of the shorter side.
     */
    public final Rect getFramingRect() {
        // Worked out once and cached. A later change of screenResolution does not move it.
        if (screenFramingRect == null) {
            final Point screenResolution = configuration.screenResolution;
            // On 1080x1920, size = 1080*5/8 = 675, left = 202 and top = 622, giving 202,622 to
            // 877,1297.
            final int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            final int left = (screenResolution.x - size) / 2;
            final int top = (screenResolution.y - size) / 2;
            screenFramingRect = new Rect(left, top, left + size, top + size);
        }
        return screenFramingRect;
    }
}
