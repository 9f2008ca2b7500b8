// Stand-in for androidx.core's ListViewCompat: scrolls a list by some pixels.
package app.dispatch;

import android.widget.ListView;

public final class ScrollHelper {

    public static void scrollBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }
}
