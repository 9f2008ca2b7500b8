// Stand-in for appcompat's text view helper that takes a loaded font.
package l;

import android.graphics.Typeface;

public class W_2 {

    public void b(Typeface typeface) {
    }
}
