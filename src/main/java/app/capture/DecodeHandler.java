/*
 * Runs on the DecodeThread looper and handles each R.id.decode message as one preview frame. The
 * frame is rotated a quarter turn and cropped to the framing rectangle, mapped once into preview
 * coordinates. It is then binarised and given to a MultiFormatReader configured with the thread's
 * hints. A found code sends decode_succeeded to the activity's captureHandler with the Result and
 * a grayscale bitmap of the crop. No code sends decode_failed, which makes CaptureHandler request
 * another frame. R.id.quit stops this looper.
 */
package app.capture;

import app.camera.CameraConfiguration;
import app.camera.CameraManager;
import app.camera.PlanarYUVSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.google.zxing.Binarizer;
import com.google.zxing.common.HybridBinarizer;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Hashtable;

import app.browser3.R;
import app.browser3.StringDecoder;
import app.main.camera.activity.CameraActivity;

/*
 * Decodes camera preview frames on the decode thread.
 */
public final class DecodeHandler extends Handler {

    /**
     * One reader is reused for every frame. The reset in finally clears per-decode state so one
     * frame's attempt does not affect the next.
     */
    public final MultiFormatReader multiFormatReader = new MultiFormatReader();

    public final CameraActivity activity;

    public DecodeHandler(final CameraActivity activity, final Hashtable hints) {
        multiFormatReader.setHints(hints);
        this.activity = activity;
        blankMarkerDecode();
    }

    public static String blankMarkerDecode() {
        return "";
    }

    public static void logNoopDecode(String tag, String msg) {}

    @Override
    public final void handleMessage(final Message message) {
        final int what = message.what;
        if (what != R.id.decode) {
            if (what == R.id.quit) {
                // Quitting the looper makes Looper.loop return in DecodeThread.run, ending the
                // thread.
                Looper.myLooper().quit();
            }
        } else {
            // Frame bytes arrive in obj, with the preview width in arg1 and the height in arg2.
            final byte[] frame = (byte[])message.obj;
            final int frameWidth = message.arg1;
            final int frameHeight = message.arg2;
            final MultiFormatReader multiFormatReader = this.multiFormatReader;
            System.currentTimeMillis();
            /* rotate the preview frame 90 degrees clockwise */
            final byte[] rotated = new byte[frame.length];
            for (int i = 0; i < frameHeight; ++i) {
                for (int j = 0; j < frameWidth; ++j) {
                    rotated[j * frameHeight + frameHeight - i - 1] = frame[i * frameWidth + j];
                }
            }
            final CameraManager manager = CameraManager.instance;
            final Rect cachedRect = manager.framingRect;
            final CameraConfiguration cameraConfiguration = manager.configuration;
            // Computed on the first frame and cached in manager.framingRect. Because the frame is
            // rotated, screen x scales by cameraResolution.y over screenResolution.x, and screen y
            // by cameraResolution.x over screenResolution.y. For example, with screen 720x1280 and
            // camera 1920x1080, left 180 becomes 180*1080/720 = 270 and top 400 becomes
            // 400*1920/1280 = 600, with integer division truncating.
            if (cachedRect == null) {
                final Rect screenRect = manager.getFramingRect();
                final Rect previewRect = new Rect(screenRect);
                final Point screenResolution = cameraConfiguration.screenResolution;
                final Point cameraResolution = cameraConfiguration.cameraResolution;
                previewRect.left = previewRect.left * cameraResolution.y / screenResolution.x;
                previewRect.right = previewRect.right * cameraResolution.y / screenResolution.x;
                previewRect.top = previewRect.top * cameraResolution.x / screenResolution.y;
                previewRect.bottom = previewRect.bottom * cameraResolution.x / screenResolution.y;
                manager.framingRect = previewRect;
            }
            final Rect framingRect = manager.framingRect;
            final int previewFormat = cameraConfiguration.previewFormat;
            final String previewFormatString = cameraConfiguration.previewFormatString;
            final PlanarYUVSource source;
            // A format other than NV16 or NV21 is accepted only when previewFormatString equals
            // the decoded string. Otherwise an IllegalArgumentException carries the numeric format
            // and its string.
            if (previewFormat != ImageFormat.NV16 && previewFormat != ImageFormat.NV21) {
                blankMarkerDecode();
                logNoopDecode("", "");
                if(!StringDecoder.decode("").equals(previewFormatString)) {
                    blankMarkerDecode();
                    final StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
                    sb.append(previewFormat);
                    sb.append('/');
                    sb.append(previewFormatString);
                    throw new IllegalArgumentException(sb.toString());
                }
                // Width and height are passed swapped, frameHeight as the row width, to match the
                // rotated buffer.
                source = new PlanarYUVSource(rotated, frameHeight, frameWidth, framingRect.left, framingRect.top, framingRect.width(), framingRect.height());
            } else {
                source = new PlanarYUVSource(rotated, frameHeight, frameWidth, framingRect.left, framingRect.top, framingRect.width(), framingRect.height());
            }

            final Binarizer binarizer = new HybridBinarizer(source);
            final BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            Result result = null;
            try {
                // A ReaderException means no code was found in this frame and leaves result null.
                result = multiFormatReader.decodeWithState(binaryBitmap);
            } catch (ReaderException ex) {
                // no barcode found in this frame
            } finally {
                multiFormatReader.reset();
            }
            final CameraActivity cameraActivity = activity;
            if (result != null) {
                final Message obtain = Message.obtain(cameraActivity.captureHandler, R.id.decode_succeeded, result);
                final Bundle data = new Bundle();
                final int width = source.width;
                final int height = source.height;
                final int[] array3 = new int[width * height];
                // n starts at the crop's top-left offset in the rotated buffer and advances by one
                // dataWidth per output row.
                int n = source.top * source.dataWidth + source.left;
                for (int k = 0; k < height; ++k, n += source.dataWidth) {
                    for (int l = 0; l < width; ++l) {
                        // Each luminance byte y becomes an opaque gray pixel, 0xFF000000 |
                        // y*0x010101. For example, y=0x80 gives 0xFF808080.
                        array3[k * width + l] = -16777216 | ( 65793 * (source.data[n + l] & 0xFF));
                    }
                }
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(array3, 0, width, 0, 0, width, height);
                blankMarkerDecode();
                logNoopDecode("", "");
                // The bitmap travels in the message bundle under a decoded key. CaptureHandler
                // reads it back using the same decode call.
                data.putParcelable(StringDecoder.decode(""), bitmap);
                obtain.setData(data);
                obtain.sendToTarget();
            } else {
                Message.obtain(cameraActivity.captureHandler, R.id.decode_failed).sendToTarget();
            }
        }
        blankMarkerDecode();
    }

}
