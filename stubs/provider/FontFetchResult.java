// Stand-in for androidx.core's FontRequestWorker.TypefaceResult: the typeface a request gave.
package provider;

import android.graphics.Typeface;

public class FontFetchResult {

    public Typeface typeface;
}
