/*
 * Draws the scanner overlay over the camera preview. It dims everything outside CameraManager's
 * framing square, outlines the square, and marks the points the decode thread added since the last
 * draw. While the camera is open and previewing, it schedules its own redraw of the square every
 * ANIMATION_DELAY.
 */
package app.browser3.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.camera.CameraManager;

/**
 * The viewfinder over the camera preview: dims the screen outside the framing
 * square, outlines the square and marks the points the decoder found.
 */
public final class CameraPreviewView extends View {

    /** Time between two redraws while the camera previews. */
    public static final long ANIMATION_DELAY = 100L;

    /**
     * ARGB: black at 0x60 of 0xFF alpha, so the preview stays visible under the mask.
     */
    public static final int MASK_COLOR = 0x60000000;

    public static final int FRAME_COLOR = 0xFFFFFFFF;

    /**
     * ARGB: amber at 0xC0 alpha.
     */
    public static final int POINT_COLOR = 0xC0FFBD21;

    /** Possible result points the decoder found (added from the decode thread). */
    public final List<ResultPoint> items = Collections.synchronizedList(new ArrayList<ResultPoint>());

    /**
     * One paint is shared by all three passes; each pass sets its style and colour before drawing.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraPreviewView(Context context) {
        super(context);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final CameraManager manager = CameraManager.instance;
        if (manager == null) {
            // Until CameraActivity creates the manager there is no frame to draw around, so the
            // view stays blank.
            return;
        }
        final Rect frame = manager.getFramingRect();
        final int width = getWidth();
        final int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The mask is four rectangles around the square: a full-width band above, left and right
        // strips the square's height, and a full-width band below.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0F);
        paint.setColor(FRAME_COLOR);
        // The 4 px stroke is centred on the square's edges, so it overlaps the mask by 2 px.
        canvas.drawRect(frame, paint);

        final List<ResultPoint> points;
        synchronized (items) {
            // The copy and clear happen under the list's own lock, so a point the decode thread
            // adds now is kept for the next draw. Each point is drawn once.
            points = new ArrayList<>(items);
            items.clear();
        }
        // framingRect stays null until DecodeHandler fills it, and then no points are drawn.
        final Rect previewFrame = manager.framingRect;
        if (!points.isEmpty() && previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0) {
            // the points are in the cropped preview frame; scale them onto the square on screen
            final float scaleX = frame.width() / (float) previewFrame.width();
            // Example: a square 450 px wide on screen and a preview frame 300 px wide give scaleX
            // 1.5, so a point at x 100 is drawn at frame.left + 150.
            final float scaleY = frame.height() / (float) previewFrame.height();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(POINT_COLOR);
            for (ResultPoint point : points) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6.0F, paint);
            }
        }

        if (CameraManager.camera != null && manager.previewing) {
            // Only the square is invalidated. The loop stops when previewing ends, because no
            // further redraw is scheduled.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
