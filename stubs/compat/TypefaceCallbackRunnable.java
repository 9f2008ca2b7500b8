// Stand-in for androidx.core's ResourcesCompat.FontCallback runnable that reports a loaded typeface.
package compat;

import android.graphics.Typeface;

import callbacks.FontResultCallback;

public class TypefaceCallbackRunnable implements Runnable {

    public TypefaceCallbackRunnable(FontResultCallback callback, int mode, Typeface typeface) {
    }

    /**
     * Does nothing here; the real runnable passes the typeface to the callback.
     */
    @Override
    public void run() {
    }
}
