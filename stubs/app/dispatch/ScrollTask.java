// Stand-in for androidx.core's AutoScrollHelper: the state its scroll runnable (DispatchTask kind 0) reads.
package app.dispatch;

import android.view.View;
import android.widget.ListView;

public class ScrollTask {

    public boolean scrollerContinue;
    public boolean startScroll;
    public boolean touchStop;
    public ScrollState scroller;
    public View browser;
    public ListView scrollTarget;

    public boolean canScroll() {
        return false;
    }
}
