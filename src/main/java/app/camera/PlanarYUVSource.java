/*
 * Exposes the Y plane of an NV21 camera frame to zxing as a luminance source cropped to a
 * rectangle. The constructor clamps the crop so it starts inside the frame and is at least 1 pixel
 * each way. getRow and getMatrix then copy bytes straight out of the frame by row offset.
 */
package app.camera;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y) plane of a camera frame, cropped to the framing rectangle.
 * The crop is kept inside the frame.
 */
public final class PlanarYUVSource extends LuminanceSource {

    public final byte[] data;

    public final int dataWidth;

    public final int dataHeight;

    public final int left;

    public final int top;

    public final int width;

    public final int height;

    public PlanarYUVSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        // The fitted size goes to zxing too, so getWidth and getHeight agree with the width and
        // height fields.
        super(fit(left, width, dataWidth), fit(top, height, dataHeight));
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        // Example: dataWidth 640 and left 700 clamp to 639, and fit then gives width min(w, 640 −
        // 639) = 1.
        this.left = clamp(left, dataWidth);
        this.top = clamp(top, dataHeight);
        this.width = fit(left, width, dataWidth);
        this.height = fit(top, height, dataHeight);
    }

    private static int clamp(int start, int limit) {
        // Keeps the start in 0..limit−1, so the crop always begins on a real pixel.
        return Math.max(0, Math.min(start, limit - 1));
    }

    private static int fit(int start, int length, int limit) {
        // Never less than 1, so an empty or negative length still gives a one-pixel crop.
        return Math.max(1, Math.min(length, limit - clamp(start, limit)));
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= height) {
            throw new IllegalArgumentException();
        }
        // The caller's buffer is reused when it is long enough; otherwise a new one of exactly
        // width bytes is returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // The Y plane is the first dataWidth × dataHeight bytes, one byte per pixel. Example:
        // dataWidth 640, top 100, left 50 puts row 0 at 64 050.
        System.arraycopy(data, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public final byte[] getMatrix() {
        if (width == dataWidth && height == dataHeight) {
            // With no crop, the frame's own array is returned rather than a copy.
            return data;
        }
        final byte[] matrix = new byte[width * height];
        int offset = top * dataWidth + left;
        // offset moves one frame row per crop row, while the destination moves one crop width.
        for (int y = 0; y < height; y++, offset += dataWidth) {
            System.arraycopy(data, offset, matrix, y * width, width);
        }
        return matrix;
    }
}
