// Stand-in for appcompat's ActionMenuPresenter: shows the overflow menu.
package l;

public class k_2 {

    /**
     * Always false here; ActionMenuPresenter returns true when opening the overflow menu.
     */
    public boolean l() {
        return false;
    }
}
