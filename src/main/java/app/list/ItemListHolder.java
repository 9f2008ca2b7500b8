/*
 * ZXing callback that, during decoding, appends each possible result point it is given to the
 * camera preview view's items collection.
 */
package app.list;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import app.browser3.camera.view.CameraPreviewView;

public final class ItemListHolder implements ResultPointCallback {
    public final CameraPreviewView previewView;

    public ItemListHolder(CameraPreviewView view) {
        this.previewView = view;
        emptyString();
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }

    @Override
    public final void foundPossibleResultPoint(ResultPoint point) {
        // Runs once per point ZXing reports, and each point is added as given.
        this.previewView.items.add(point);
        emptyString();
    }
}
