/*
 * Receives the X5 core's start-up callbacks and writes them to the debug log; the view callback
 * logs whether the X5 core is the one in use.
 */
package app.browser2;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/** Logs how the X5 core started. */
public final class X5InitCallback implements QbSdk.PreInitCallback {
    @Override
    public void onCoreInitFinished() {
        Log.d("", "");
    }

    @Override
    public void onViewInitFinished(boolean isX5Core) {
        Log.d("", String.valueOf(isX5Core));
    }
}
