// Stand-in for appcompat's helper that sets a view's text direction and alignment.
package l;

import android.view.View;

public final class L_2 {

    public static void c(View view, int textAlignment) {
        view.setTextAlignment(textAlignment);
    }

    public static void d(View view, int textDirection) {
        view.setTextDirection(textDirection);
    }
}
