// Stand-in for appcompat's drawable wrapper that DispatchTask kind 5 refreshes.
package h;

import android.graphics.drawable.Drawable;

public abstract class e_2 extends Drawable {

    public void a(boolean refresh) {
    }
}
