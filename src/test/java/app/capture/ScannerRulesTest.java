package app.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.AppTest;
import app.camera.CameraConfiguration;
import app.camera.CameraManager;
import app.camera.PlanarYUVSource;
import app.main.camera.activity.CameraActivity;

/** The scanner's rules: where the framing square falls in the frame, the preview size, the crop. */
public class ScannerRulesTest extends AppTest {

    /**
     * CameraManager keeps its instance and camera in static fields, so they are cleared to stop
     * one test's camera reaching the next.
     */
    @After
    public void resetCamera() {
        CameraManager.instance = null;
        CameraManager.camera = null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void codeHeldInTheFramingSquareIsFoundOnAScreenOfAnotherShape() throws Exception {
        ActivityController<CameraActivity> controller = ScannerTest.scanner(null);
        Camera camera = CameraManager.camera;
        // 360x640 screen: the nearest preview size is 640x480, shown turned upright and stretched to the screen
        assertEquals(640, shadowOf(camera.getParameters()).getPreviewWidth());
        // This is a 225-pixel square in screen pixels: 292 - 67 = 225 across and 432 - 207 = 225
        // down.
        assertEquals(new Rect(67, 207, 292, 432), CameraManager.instance.getFramingRect());

        // A 170-pixel code centred in a 640x480 frame sits inside the mapped square.
        shadowOf(camera).invokePreviewCallback(ScannerTest.frameWithCode("SCAN 640", 640, 480, 170));
        ScannerTest.waitFor(controller.get()::isFinishing);
        // the square on screen, in the upright 480x640 frame
        assertEquals(new Rect(89, 207, 389, 432), CameraManager.instance.framingRect);
        controller.pause();
    }

    @Test
    public void previewSizeIsTheSupportedOneNearestTheScreen() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // supported: 320x240 and 640x480
        assertEquals(new Point(320, 240), CameraConfiguration.findPreviewSize(parameters, new Point(240, 320)));
        assertEquals(new Point(640, 480), CameraConfiguration.findPreviewSize(parameters, new Point(1080, 1920)));
        // as far from both: the larger
        assertEquals(new Point(640, 480), CameraConfiguration.findPreviewSize(parameters, new Point(400, 480)));
        // none listed: the camera's current size
        shadowOf(parameters).initSupportedPreviewSizes();
        parameters.setPreviewSize(176, 144);
        assertEquals(new Point(176, 144), CameraConfiguration.findPreviewSize(parameters, new Point(240, 320)));
        // The shadow camera is opened outside CameraManager, so it is released here.
        camera.release();
    }

    @Test
    public void cropIsKeptInsideTheFrame() {
        // A 4x3 plane holding 0..11, so every byte equals its own index.
        byte[] frame = new byte[4 * 3];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        PlanarYUVSource inside = new PlanarYUVSource(frame, 4, 3, 1, 1, 2, 2);
        // Left 1, top 1, size 2x2 covers indices 5, 6 and 9, 10. Row 1 of the crop is frame row 2.
        assertArrayEquals(new byte[] {5, 6, 9, 10}, inside.getMatrix());
        assertArrayEquals(new byte[] {9, 10}, inside.getRow(1, null));

        // a square reaching past the right and bottom edges is cut at them
        PlanarYUVSource over = new PlanarYUVSource(frame, 4, 3, 2, 1, 5, 5);
        assertEquals(2, over.getWidth());
        assertEquals(2, over.getHeight());
        assertArrayEquals(new byte[] {6, 7, 10, 11}, over.getMatrix());
        // A crop of the whole frame returns the very same array, not a copy: assertEquals on
        // arrays compares identity.
        assertEquals(frame, new PlanarYUVSource(frame, 4, 3, 0, 0, 4, 3).getMatrix());
    }
}
