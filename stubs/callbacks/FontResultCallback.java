// Stand-in for androidx.core's ResourcesCompat.FontCallback.
package callbacks;

public abstract class FontResultCallback {

    public void onFailure() {
    }
}
