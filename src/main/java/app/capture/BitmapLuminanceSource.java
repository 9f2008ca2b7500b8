/*
 * Turns an album bitmap into one grey byte per pixel so zxing can read a code from it. The
 * conversion runs once in the constructor, and getRow and getMatrix then serve the stored array.
 */
package app.capture;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The grey levels of a picture (an album image), for zxing to read a code from.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

    public final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        // Stride equals width, so pixel (x, y) lands at index y × width + x, the layout getRow
        // relies on.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            final int pixel = pixels[i];
            // The alpha byte is ignored.
            final int red = (pixel >> 16) & 0xFF;
            final int green = (pixel >> 8) & 0xFF;
            final int blue = pixel & 0xFF;
            // green counts twice, as the eye sees it brighter
            luminances[i] = (byte) ((red + 2 * green + blue) >> 2);
        }
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        final int width = getWidth();
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException();
        }
        if (row == null || row.length < width) {
            // The caller's buffer is reused when long enough, otherwise a new one is made.
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public final byte[] getMatrix() {
        // The stored array itself is returned, not a copy, so changes to it alter later reads.
        return luminances;
    }
}
