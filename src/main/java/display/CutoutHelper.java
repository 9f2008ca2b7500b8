package display;

import android.view.WindowManager;

/** Lets a fullscreen window draw into the display cutout's short edges. */
public final class CutoutHelper {
    public static void apply(WindowManager.LayoutParams params) {
        // This field exists from API 28, so callers on older releases must not reach this.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
