// Stand-in for androidx.core's ViewCompat: posts a runnable for the view's next animation frame.
package A;

import android.view.View;

public final class B_2 {

    public static void m(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
