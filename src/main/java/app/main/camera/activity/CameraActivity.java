/*
 * Activity that shows a camera preview with album, flash and shutter views, each wired through
 * ActionClickListener with index 0, 1 or 2. The preview is bound only when its surface exists:
 * onResume binds at once if surfaceReady is set and otherwise waits for surfaceCreated.
 * bindPreviewHolder then opens the driver on the shared CameraManager and creates a
 * CaptureHandler. onPause undoes this: it turns the flash off, stops the preview and its
 * callbacks, shuts down the decode thread and releases the static Camera. An image picked with
 * request code 100 comes back to onActivityResult, which resolves a file path into imagePath and
 * starts a DispatchTask while a progress dialog is shown.
 */
package app.main.camera.activity;

import app.dispatch.DispatchTask;

import app.browser2.AppUtils;
import app.browser2.CameraCallback;
import app.browser2.WebState;

import app.camera.CameraManager;
import app.camera.FlashControl;
import app.camera.AutoFocusCallback;
import app.camera.PreviewFrameCallback;

import app.action2.ActionClickListener;

import app.capture.CaptureHandler;
import app.capture.DecodeThread;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.compat.BaseActivity;

import java.io.IOException;

import app.browser3.R;
import app.browser3.StringDecoder;
import app.browser3.camera.view.CameraPreviewView;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CameraCallback {

    public TextView shutterButton;
    public RelativeLayout albumButton;
    public RelativeLayout flashButton;
    public CameraPreviewView cameraView;
    /**
     * Non-null from bindPreviewHolder until onPause tears it down. onPause treats null as meaning
     * there is no capture pipeline to stop.
     */
    public CaptureHandler captureHandler;

    public boolean resumed;
    public boolean vibrateEnabled = true;
    /**
     * True while the preview surface exists. surfaceCreated sets it, surfaceDestroyed clears it,
     * and it decides whether onResume binds at once or waits.
     */
    public boolean surfaceReady;

    public final WebState albumResultHandler = new WebState(this);

    public CameraActivity() {
        ETAG();
    }

    // No-op helpers kept from the original build
    public static String ETAG() { return ""; }

    public static void EMSG(String tag, String msg) { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        // Initialise a static instance variable representing the CameraManager
        Application application = this.getApplication();
        // CameraManager.instance is static and shared, so it is created once and reused on later
        // launches. Passing the Application rather than this stops the static from keeping a
        // destroyed activity alive.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }

        cameraView = findViewById(R.id.native_preview_view);
        albumButton = findViewById(R.id.button_album);
        flashButton = findViewById(R.id.button_flash);
        shutterButton = findViewById(R.id.text_view_shutter);

        // The second argument selects the action: 0 for the album view, 1 for flash and 2 for the
        // shutter.
        albumButton.setOnClickListener(new ActionClickListener(this, 0));
        flashButton.setOnClickListener(new ActionClickListener(this, 1));
        shutterButton.setOnClickListener(new ActionClickListener(this, 2));

        // Starts with no surface; surfaceCreated will set this.
        surfaceReady = false;

        ETAG();
    }

    @Override
    public final void onResume() {
        super.onResume();

        SurfaceView surface =  findViewById(R.id.surface);
        SurfaceHolder surfaceHolder = surface.getHolder();
        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            bindPreviewHolder(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Since API 11 this surface type is set automatically and the call has no effect
            // there.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        ETAG();
        EMSG("", "");
        AudioManager audioManager =
                this.getSystemService(AudioManager.class);
        audioManager.getRingerMode();

        resumed = true;

        ETAG();
    }

    /**
     * Requested flash state, read by toggleFlash. toggleFlash does not change it, so callers flip
     * it before calling, as onPause does.
     */
    public boolean flashOn = false;

    /**
     * Opens the default camera if none is held, then applies flashOn. When it is true it sets the
     * decoded flash mode and the flash_on background; when false it sets FLASH_MODE_OFF and the
     * flash_off background. A failure from Camera.open propagates to the caller.
     */
    public final void toggleFlash() {
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        Camera camera = CameraManager.camera;
        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
            Camera.Parameters parameters = camera.getParameters();
            ETAG();
            EMSG("", "");
            parameters.setFlashMode(StringDecoder.decode(""));
            camera.setParameters(parameters);
        } else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
            Camera.Parameters parameters = camera.getParameters();
            ETAG();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }

        ETAG();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and only for request code 100; every other result goes
        // straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Uri selectedImage = data.getData();
                    String imagePath = null;

                    try {
                        // getDocumentId throws for URIs that are not document URIs. The catch
                        // below turns that, like any other failure in this lookup, into a null
                        // imagePath.
                        String wholeID = DocumentsContract.getDocumentId(selectedImage);
                        ETAG();
                        EMSG("", "");
                        String[] parts = wholeID.split("");
                        if (parts != null) {
                            // Uses the second piece when the split produced more than one, and
                            // otherwise the whole first piece.
                            String id = parts.length > 1 ? parts[1] : parts[0];
                            ETAG();
                            String[] column = {StringDecoder.decode("")};
                            ETAG();
                            EMSG("", "");
                            String sel = StringDecoder.decode("");
                            String[] selectionArgs = {id};
                            // Queries MediaStore for a single column, with one selection argument
                            // set to the id. The first row's value becomes the path, or null when
                            // no row matches.
                            Cursor cursor = this
                                    .getContentResolver()
                                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            column, sel, selectionArgs, null);
                            int columnIndex = cursor.getColumnIndex(column[0]);
                            String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                            cursor.close();
                            imagePath = path;
                        }
                    } catch (Exception e) {
                        imagePath = null;
                    }

                    // Kept on the activity, which is passed to the DispatchTask below. The task
                    // starts even when imagePath is null.
                    this.imagePath = imagePath;

                    // One dialog is reused across picks. It cannot be cancelled, so it stays up
                    // until other code dismisses it.
                    if (this.progressDialog == null) {
                        this.progressDialog = new ProgressDialog(this);
                    }
                    ETAG();
                    this.progressDialog.setMessage(StringDecoder.decode(""));
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.show();

                    AppUtils.getTask().execute(new DispatchTask(1, this));

                    break;
            }
        }

        // super runs for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);

        ETAG();
    }

    public ProgressDialog progressDialog;
    public String imagePath;

    @Override
    public final void onPause() {
        super.onPause();
        // When the flash is on, flashOn is flipped to false first so that toggleFlash applies
        // FLASH_MODE_OFF. That call opens the camera if none is held.
        boolean flash = flashOn;
        if (flash) {
            flashOn = !flash;
            toggleFlash();
        }
        CaptureHandler handler = this.captureHandler;
        if (handler != null) {
            handler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                // Teardown happens only while a preview is running. In one-shot mode the callback
                // is not set permanently, so clearing it is skipped.
                if (manager.previewing) {
                    if (!manager.useOneShotPreviewCallback) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    // Clearing the handler and message on both callbacks stops late frames or
                    // focus results from reaching a handler that is being dropped.
                    PreviewFrameCallback previewCallback = manager.previewCallback;
                    previewCallback.previewHandler = null;
                    previewCallback.previewMessage = 0;
                    AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                    autoFocusCallback.autoFocusHandler = null;
                    autoFocusCallback.autoFocusMessage = 0;
                    manager.previewing = false;
                }
            }
            DecodeThread decodeThread = handler.decodeThread;
            try {
                // Waits until the decode thread is ready so the quit message has a handler to go
                // to; an interrupt just moves on.
                decodeThread.readyLatch.await();
            } catch (InterruptedException e) {
                // continue shutting down
            }
            // Sends quit and then joins, so the decode thread has finished before pending success
            // and failure results are removed and the handler is dropped.
            Message.obtain(decodeThread.handler, R.id.quit).sendToTarget();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                // continue shutting down
            }
            handler.removeMessages(R.id.decode_succeeded);
            handler.removeMessages(R.id.decode_failed);
            this.captureHandler = null;
        }
        // The camera is released whether or not a CaptureHandler existed, for example after
        // toggleFlash opened it. When FlashControl holds a hardware service, the flash is first
        // disabled through it with the argument false.
        if (CameraManager.camera != null) {
            Object flashService = FlashControl.hardwareService;
            if (flashService != null) {
                Object[] args = {Boolean.FALSE};
                FlashControl.invoke(FlashControl.setFlashEnabledMethod, flashService, args);
            }
            CameraManager.camera.release();
            // Set to null so that a later toggleFlash opens a fresh camera.
            CameraManager.camera = null;
        }

        ETAG();
    }

    /**
     * Opens the camera driver on the given surface. On IOException or RuntimeException it shows
     * the no-camera toast and returns without creating a CaptureHandler, so onPause then skips the
     * capture teardown. An existing handler is kept rather than replaced.
     */
    public final void bindPreviewHolder(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.instance.openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            ETAG();
            AppUtils.showToast(this, getString(R.string.no_camera));
            return;
        }

        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }

        ETAG();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard makes sure a single surface is bound only once.
        if (!surfaceReady) {
            surfaceReady = true;
            bindPreviewHolder(surfaceHolder);
        }

        ETAG();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so the next onResume waits for surfaceCreated instead of binding a surface that
        // no longer exists.
        surfaceReady = false;

        ETAG();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w,
            int h) {
        // Size and format changes need no action here.
        ETAG();
    }

}
