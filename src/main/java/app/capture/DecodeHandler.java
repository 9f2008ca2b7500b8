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
                Looper.myLooper().quit();
            }
        } else {
            final byte[] array = (byte[])message.obj;
            final int arg1 = message.arg1;
            final int arg2 = message.arg2;
            final MultiFormatReader multiFormatReader = this.multiFormatReader;
            System.currentTimeMillis();
            /* rotate the preview frame 90 degrees clockwise */
            final byte[] array2 = new byte[array.length];
            for (int i = 0; i < arg2; ++i) {
                for (int j = 0; j < arg1; ++j) {
                    array2[j * arg2 + arg2 - i - 1] = array[i * arg1 + j];
                }
            }
            final CameraManager instance = CameraManager.instance;
            final Rect framingRect2 = instance.framingRect;
            final CameraConfiguration cameraConfiguration = instance.configuration;
            if (framingRect2 == null) {
                final Rect framingRect3 = instance.getFramingRect();
                final Rect framingRect4 = new Rect(framingRect3);
                final Point screenResolution = cameraConfiguration.screenResolution;
                final Point cameraResolution = cameraConfiguration.cameraResolution;
                framingRect4.left = framingRect4.left * cameraResolution.y / screenResolution.x;
                framingRect4.right = framingRect4.right * cameraResolution.y / screenResolution.x;
                framingRect4.top = framingRect4.top * cameraResolution.x / screenResolution.y;
                framingRect4.bottom = framingRect4.bottom * cameraResolution.x / screenResolution.y;
                instance.framingRect = framingRect4;
            }
            final Rect framingRect5 = instance.framingRect;
            final int previewFormat = cameraConfiguration.previewFormat;
            final String previewFormatString = cameraConfiguration.previewFormatString;
            final PlanarYUVSource source;
            if (previewFormat != ImageFormat.NV16 && previewFormat != ImageFormat.NV21) {
                blankMarkerDecode();
                logNoopDecode("", "");
                if(!StringDecoder.decode("").equals(previewFormatString)) {
                    blankMarkerDecode();
                    final String decode2 = StringDecoder.decode("");
                    final StringBuilder sb = new StringBuilder(decode2);
                    sb.append(previewFormat);
                    sb.append('/');
                    sb.append(previewFormatString);
                    throw new IllegalArgumentException(sb.toString());
                }
                source = new PlanarYUVSource(array2, arg2, arg1, framingRect5.left, framingRect5.top, framingRect5.width(), framingRect5.height());
            } else {
                source = new PlanarYUVSource(array2, arg2, arg1, framingRect5.left, framingRect5.top, framingRect5.width(), framingRect5.height());
            }

            final Binarizer binarizer = new HybridBinarizer(source);
            final BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            Result result = null;
            try {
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
                int n = source.top * source.dataWidth + source.left;
                for (int k = 0; k < height; ++k, n += source.dataWidth) {
                    for (int l = 0; l < width; ++l) {
                        array3[k * width + l] = -16777216 | ( 65793 * (source.data[n + l] & 0xFF));
                    }
                }
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(array3, 0, width, 0, 0, width, height);
                blankMarkerDecode();
                logNoopDecode("", "");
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
