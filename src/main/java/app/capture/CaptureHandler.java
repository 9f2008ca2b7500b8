/*
 * Runs the UI side of the scan loop. The constructor starts a DecodeThread, makes sure the shared
 * CameraManager camera is previewing, and asks for the first frame. Each request points the
 * camera's preview callback at the decode thread's handler, which replies with decode_failed to
 * request another frame or decode_succeeded to end the scan. Auto-focus completions loop back here
 * and trigger another focus pass while scanning. The state field ties these together: 1 means
 * scanning, 2 means idle or finished.
 */
package app.capture;

import app.camera.AutoFocusCallback;
import app.camera.CameraManager;
import app.camera.PreviewFrameCallback;

import com.google.zxing.Result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import app.browser2.Event;
import app.list.ItemListHolder;
import org.greenrobot.eventbus.EventBus;
import app.browser3.AppState;
import app.browser3.R;
import app.browser3.StringDecoder;
import app.main.camera.activity.CameraActivity;

public final class CaptureHandler extends Handler {
    public final CameraActivity activity;

    /**
     * Started in the constructor. Its handler is read only after its readyLatch opens.
     */
    public final DecodeThread decodeThread;

    /**
     * 2 after construction and after a successful decode, 1 while frames are being requested.
     * restartPreview acts only from 2, and auto-focus repeats only at 1.
     */
    public int state;

    public CaptureHandler(final CameraActivity activity) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, new ItemListHolder(activity.cameraView));
        decodeThread.start();
        // Starts at 2 so that the restartPreview call below is allowed to request the first frame.
        state = 2;
        final CameraManager manager = CameraManager.instance;
        final Camera camera = CameraManager.camera;
        if (camera != null) {
            // previewing guards against calling startPreview a second time on a camera that is
            // already previewing.
            if (!manager.previewing) {
                camera.startPreview();
                manager.previewing = true;
            }
        }
        restartPreview();
        blankMarkerCapture();
    }

    public static String blankMarkerCapture() {
        return "";
    }

    public static void logNoopCapture(String tag, String msg) {}

    public final void restartPreview() {
        if (state == 2) {
            state = 1;
            final CameraManager manager = CameraManager.instance;
            final DecodeThread thread = this.decodeThread;
            try {
                // Waits until the decode thread has created its handler. An InterruptedException
                // is swallowed and ends the wait early without retrying.
                thread.readyLatch.await();
            } catch (InterruptedException e) {}
            final DecodeHandler decodeHandler = thread.handler;
            final Camera camera = CameraManager.camera;
            if (camera != null) {
                if (manager.previewing) {
                    final PreviewFrameCallback previewCallback = manager.previewCallback;
                    previewCallback.previewHandler = decodeHandler;
                    previewCallback.previewMessage = R.id.decode;
                    // A one-shot callback delivers a single frame and must be re-armed after each
                    // decode_failed. The other kind stays registered and receives every frame.
                    if (manager.useOneShotPreviewCallback) {
                        camera.setOneShotPreviewCallback(previewCallback);
                    } else {
                        camera.setPreviewCallback(previewCallback);
                    }
                }
            }
            final CameraManager focusManager = CameraManager.instance;
            final Camera focusCamera = CameraManager.camera;
            if (focusCamera != null) {
                if (focusManager.previewing) {
                    final AutoFocusCallback autoFocusCallback = focusManager.autoFocusCallback;
                    autoFocusCallback.autoFocusHandler = this;
                    autoFocusCallback.autoFocusMessage = R.id.auto_focus;
                    // When focusing completes, the callback sends R.id.auto_focus back to this
                    // handler, which starts another focus pass while state is 1.
                    focusCamera.autoFocus(autoFocusCallback);
                }
            }
            activity.cameraView.invalidate();
        }
        blankMarkerCapture();
    }

    @Override
    public final void handleMessage(final Message message) {

        final int what = message.what;
        final CameraActivity cameraActivity = activity;
        switch (what) {
            /* AUTO FOCUS */
            case R.id.auto_focus: {
                // Once a decode succeeds and state becomes 2, these messages stop starting new
                // focus passes, which ends the focus loop.
                if (state == 1) {
                    final CameraManager manager = CameraManager.instance;
                    final Camera camera = CameraManager.camera;
                    if (camera != null) {
                        if (manager.previewing) {
                            final AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                            autoFocusCallback.autoFocusHandler = this;
                            autoFocusCallback.autoFocusMessage = R.id.auto_focus;
                            camera.autoFocus(autoFocusCallback);
                        }
                    }
                }
                break;
            }
            /* DECODE FAILED: request the next preview frame */
            case R.id.decode_failed: {
                // Repeats restartPreview's frame request without its state check or the auto-focus
                // start. This way scanning continues frame by frame until a code is found.
                state = 1;
                final CameraManager manager = CameraManager.instance;
                final DecodeThread thread = this.decodeThread;
                try {
                    thread.readyLatch.await();
                } catch (InterruptedException e) {}
                final DecodeHandler decodeHandler = thread.handler;
                final Camera camera = CameraManager.camera;
                if (camera != null) {
                    if (manager.previewing) {
                        final PreviewFrameCallback previewCallback = manager.previewCallback;
                        previewCallback.previewHandler = decodeHandler;
                        previewCallback.previewMessage = R.id.decode;
                        if (manager.useOneShotPreviewCallback) {
                            camera.setOneShotPreviewCallback(previewCallback);
                            // With a one-shot callback, the break leaves before the repeating
                            // callback is also installed.
                            break;
                        }
                        camera.setPreviewCallback(previewCallback);
                    }
                }
                break;
            }
            /* DECODE SUCCEEDED */
            case R.id.decode_succeeded: {
                // Setting 2 stops further auto-focus passes and lets restart_preview start a new
                // scan if one is requested.
                state = 2;
                final Bundle data = message.getData();
                if (data != null) {
                    blankMarkerCapture();
                    final Bitmap bitmap = (Bitmap) data.getParcelable(StringDecoder.decode(""));
                }
                final Result result = (Result) message.obj;
                if (cameraActivity.vibrateEnabled) {
                    blankMarkerCapture();
                    logNoopCapture("", "");
                    // Vibrates for 200 ms. Context.getSystemService(Class) requires API level 23
                    // or later.
                    cameraActivity.getSystemService(Vibrator.class).vibrate(200L);
                }
                final String text = result.getText();
                // Empty result text shows a toast instead of posting. Either way the activity
                // finishes, so one successful decode ends the scan screen.
                if (TextUtils.isEmpty(text)) {
                    blankMarkerCapture();
                    logNoopCapture("", "");
                    Toast.makeText(cameraActivity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                } else {
                    final boolean active = AppState.portrait;
                    // 33221 is the same event id that WebState posts for scan message 101, so
                    // subscribers see both paths the same way.
                    final Event event = new Event(33221);
                    event.data = text;
                    EventBus.getDefault().post(event);
                }
                cameraActivity.finish();
                break;
            }
            /* START ACTIVITY FOR URI */
            case R.id.launch_product_query: {
                final String url = (String) message.obj;
                blankMarkerCapture();
                // Opens obj as a URI using a decoded intent action.
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the launched activity if the task is
                // later reset from the launcher.
                final String action = StringDecoder.decode("");
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(action, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                cameraActivity.startActivity(intent);
                break;
            }
            /* RESTART PREVIEW */
            case R.id.restart_preview:
                restartPreview();
                break;
            /* RETURN SCAN RESULT */
            case R.id.return_scan_result:
                // obj must be an Intent. It becomes the result returned to whoever started
                // CameraActivity.
                cameraActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                cameraActivity.finish();
                break;
            default:
                break;
        }

        blankMarkerCapture();
    }
}
