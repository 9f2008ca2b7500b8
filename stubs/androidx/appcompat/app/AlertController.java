// Stand-in for appcompat's package-private androidx.appcompat.app.AlertController: only its nested
// RecycleListView, the ListView an alert dialog shows its items in (DialogBuilder inflates one).
package androidx.appcompat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AlertController {

    public static class RecycleListView extends ListView {

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            // Reads no padding attributes here, unlike appcompat, which reads its no-title and
            // no-buttons padding.
            super(context, attrs);
        }
    }
}
