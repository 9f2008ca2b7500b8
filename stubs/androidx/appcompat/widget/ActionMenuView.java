// Stand-in for appcompat's ActionMenuView: only its menu presenter.
package androidx.appcompat.widget;

public class ActionMenuView {

    public l.k_2 t;
}
