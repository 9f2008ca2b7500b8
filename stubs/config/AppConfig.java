// Stand-in for androidx.core's TypefaceCompatBaseImpl: builds a typeface from a font resource entry.
package config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import entries.ResourceEntry;

public class AppConfig {

    /**
     * Always null here, unlike the base impl, which builds a typeface.
     */
    public Typeface loadFont(Context context, ResourceEntry entry, Resources resources, int style) {
        return null;
    }
}
