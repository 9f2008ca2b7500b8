// Stand-in for androidx.fragment's fragment manager: executes its pending transactions.
package androidx.fragment.app;

public class o_2 {

    /**
     * Runs nothing here, unlike the fragment manager, which executes pending transactions.
     */
    public void e(boolean allowStateLoss) {
    }
}
