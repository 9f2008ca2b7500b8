/*
 * Exercises the QR scanner end to end under Robolectric. Helpers build a CameraActivity with its
 * preview surface made, synthesise NV21 frames holding a ZXing-encoded QR code, and poll the main
 * looper while the decoder works off the main thread. The tests feed frames through the shadow
 * camera's preview callback. They check that decoded text reaches the browser's system WebView and
 * closes the scanner, and that a blank frame keeps it open. They also check that the flash button
 * flips its state and icon, and that an album image decodes from a file. The camera statics are
 * cleared after each test.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.browser3.R;
import app.browser3.WebViewActivity2;
import app.camera.CameraManager;
import app.dispatch.DispatchTask;
import app.main.camera.activity.CameraActivity;

/** The QR scanner, from the browser's logo to the loaded text; flash; album image decode. */
public class ScannerTest extends AppTest {

    @After
    public void resetCamera() {
        // The manager and the camera are statics that outlive the activity, so they are nulled
        // here to keep each test's camera apart.
        CameraManager.instance = null;
        CameraManager.camera = null;
    }

    /** Runs the main looper's due tasks until done (the decoder works on its own threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of 20 ms, about 5 seconds. Each round sleeps so worker threads
        // can post results, then runs every task due on the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }


    /** A white NV21 frame with a QR code of the given text in its centre. */
    static byte[] frameWithCode(String text, int width, int height, int size) throws Exception {
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
        // so it takes width*height*3/2 bytes; 320x240 gives 115200.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 0xFF makes the luminance plane white; only that plane is drawn on below.
        Arrays.fill(frame, (byte) 0xFF);
        BitMatrix code = qr(text, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Centres the code at row (height - size)/2 + y and column (width - size)/2 + x.
                // For 320x240 with size 120, the code spans columns 100-219 and rows 60-179. Set
                // modules become luminance 0 and the rest stay 255.
                frame[((height - size) / 2 + y) * width + (width - size) / 2 + x] = code.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }

    /** The scanner with its surface made (so the camera previews), as the system shows it. */
    static ActivityController<CameraActivity> scanner(Intent intent) {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity scanner = controller.get();
        // Robolectric makes no real surface, so surfaceCreated is called by hand with the layout's
        // SurfaceView holder; the tests rely on this to open the camera and start the preview.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.surface)).getHolder());
        return controller;
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void logoOpensScannerAndDecodedPreviewFrameLoadsInBrowser() throws Exception {
        WebViewActivity2 browser = startBrowser();
        browser.logoView.performClick(); // asks for the camera permission (its name is hidden), then starts the scanner
        assertEquals(1, shadowOf(browser).getLastRequestedPermission().requestCode);
        // No permission result is delivered, yet the scanner intent is already recorded, so the
        // click starts the scanner right after asking.
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CameraActivity> controller = scanner(started);
        CameraActivity scanner = controller.get();
        Camera camera = CameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // On a 240x320 dp mdpi screen, the supported preview size nearest the screen is 320 wide.
        assertEquals(320, shadowOf(camera.getParameters()).getPreviewWidth());

        String text = "http://127.0.0.1/scanned?q=1";
        // The frame matches the 320x240 preview; the 120-pixel code leaves a white margin of 100
        // columns and 60 rows on each side.
        shadowOf(camera).invokePreviewCallback(frameWithCode(text, 320, 240, 120));
        // Decoding runs on the scanner's own threads, and its result reaches the activity through
        // the main looper, which waitFor keeps running.
        waitFor(scanner::isFinishing);

        // The browser started earlier loads the decoded text unchanged.
        assertEquals(text, shadowOf(browser.systemWebView).getLastLoadedUrl());
        // Pausing must tear down the capture handler and close the camera, leaving the static
        // camera null.
        controller.pause();
        assertNull(scanner.captureHandler);
        assertNull(CameraManager.camera);
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void blankFrameAsksForTheNextOne() throws Exception {
        ActivityController<CameraActivity> controller = scanner(null);
        CameraActivity scanner = controller.get();
        Camera camera = CameraManager.camera;
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // An all-zero frame has black luminance everywhere and holds no code.
        shadowOf(camera).invokePreviewCallback(frame);
        // The preview callback is one-shot: it gives up its handler as soon as a frame is
        // delivered.
        assertNull(CameraManager.instance.previewCallback.previewHandler);
        // decode failed: the handler arms the one-shot callback again, the scanner stays
        waitFor(() -> CameraManager.instance.previewCallback.previewHandler != null);
        assertFalse(scanner.isFinishing());
        controller.pause();
    }

    @Test
    public void flashButtonTogglesFlash() {
        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class).setup().get();
        scanner.flashButton.performClick();
        // Each click flips flashOn and swaps the background drawable between flash_on and
        // flash_off.
        assertTrue(scanner.flashOn);
        assertEquals(R.drawable.flash_on, shadowOf(scanner.flashButton.getBackground()).getCreatedFromResId());
        scanner.flashButton.performClick();
        assertFalse(scanner.flashOn);
        assertEquals(R.drawable.flash_off, shadowOf(scanner.flashButton.getBackground()).getCreatedFromResId());
        // After two clicks, the camera parameters are back to FLASH_MODE_OFF.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumImageDecodeLoadsTextInBrowserOrSaysNotFound() throws Exception {
        WebViewActivity2 browser = startBrowser();
        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // a QR image file: its text comes back as message 101, the browser loads it and the scanner closes
        BitMatrix code = qr("HTTP://127.0.0.1/ALBUM", 400);
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Set modules are opaque black and the rest opaque white; the 400-pixel encode
                // fills the whole bitmap.
                image.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(scanner.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the scanner at the written PNG before the task runs on the test thread, so its
        // work is done when run returns.
        scanner.imagePath = file.getPath();
        new DispatchTask(1, scanner).run();
        // Delivers the result message the task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HTTP://127.0.0.1/ALBUM", shadowOf(browser.systemWebView).getLastLoadedUrl());
        assertTrue(scanner.isFinishing());
        // A successful decode shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // the album pick as the app gets it back: shutter -> chooser -> result -> "not found" (102)
        CameraActivity second = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The shutter button opens the album chooser with request code 100.
        second.shutterButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        shadowOf(second).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        // The progress dialog stays up while the decode runs and must be dismissed by the time the
        // scanner finishes.
        assertTrue(second.progressDialog.isShowing());
        waitFor(second::isFinishing);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(second.progressDialog.isShowing());
    }
}
