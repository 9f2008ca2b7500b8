package refresh;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** A pull-to-refresh handler: the page may be pulled when it is scrolled to its top. */
public abstract class BrowserStatus implements PtrHandler {
    public static boolean KEYEVENT;
    public final int kind;

    public BrowserStatus(int kind) {
        this.kind = kind;
    }

    /**
     * Gets the content view. True lets the pull start.
     */
    public abstract boolean canRefresh(View view);

    public abstract void onRefresh(PtrFrameLayout frame);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Only the content view decides; the header is never consulted.
        return canRefresh(content);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The frame is passed on so the subclass can reach the layout during its refresh.
        onRefresh(frame);
    }
}
