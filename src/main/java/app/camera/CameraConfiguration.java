package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * The screen and preview sizes and the preview format the scanner works with.
 */
public final class CameraConfiguration {

    /** Camera parameter key of the preview format name. */
    private static final String KEY_PREVIEW_FORMAT = "preview-format";

    public final Context context;

    /** Screen size in pixels, as the activity is shown (portrait). */
    public Point screenResolution;

    /** Preview size set on the camera (the sensor's landscape width and height). */
    public Point cameraResolution;

    public int previewFormat;

    public String previewFormatString;

    public CameraConfiguration(Context context) {
        this.context = context;
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** Reads the preview format and picks the preview size, once per camera. */
    public final void initFromCameraParameters(Camera camera) {
        final Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        // Null when the camera's parameters have no such key.
        previewFormatString = parameters.get(KEY_PREVIEW_FORMAT);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Read again rather than kept from the constructor, so the size is current when the camera
        // opens.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        cameraResolution = findPreviewSize(parameters, screenResolution);
    }

    /** Puts the chosen preview size and auto focus on the camera and turns the preview upright. */
    public final void setDesiredCameraParameters(Camera camera) {
        final Camera.Parameters parameters = camera.getParameters();
        // cameraResolution is set by initFromCameraParameters. Called before it, this throws.
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        final List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is set only where it is supported. Otherwise the camera keeps its current
        // mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Preview sizes are landscape; turning the preview 90 degrees shows it upright on the
        // portrait screen.
        camera.setDisplayOrientation(90);
    }

    /**
     * The supported preview size whose pixel count is nearest the screen's (on a tie the larger):
     * DecodeHandler maps the framing square from the screen onto the frame by the ratio of the two.
     */
    public static Point findPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // With no list, the size the camera already has is kept.
        if (sizes == null || sizes.isEmpty()) {
            final Camera.Size current = parameters.getPreviewSize();
            return new Point(current.width, current.height);
        }
        // Area products are taken as long, so large sizes cannot overflow int.
        final long screenArea = (long) screenResolution.x * screenResolution.y;
        Camera.Size best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            final long area = (long) size.width * size.height;
            final long distance = Math.abs(area - screenArea);
            // On a 1080x1920 screen (2,073,600 px), 1920x1080 wins at distance 0 over 1280x720
            // (distance 1,152,000). Around a 1,000,000 px screen, 1,100,000 beats 900,000 on the
            // tie.
            if (best == null || distance < bestDistance
                    || (distance == bestDistance && area > (long) best.width * best.height)) {
                best = size;
                bestDistance = distance;
            }
        }
        // best is set on the first pass, since the list is not empty.
        return new Point(best.width, best.height);
    }
}
