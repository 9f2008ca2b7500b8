// Stand-in for appcompat's Toolbar: only its menu view.
package androidx.appcompat.widget;

public class Toolbar {

    public ActionMenuView a;
}
