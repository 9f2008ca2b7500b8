// Stand-in for appcompat's AppCompatSpinner.SpinnerPopup: what a spinner's popup does.
package l;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface T_2 {

    void a(int offset);

    boolean b();

    int d();

    void dismiss();

    void e(int textDirection, int textAlignment);

    int g();

    Drawable h();

    CharSequence i();

    void k(CharSequence title);

    void l(Drawable background);

    void m(int offset);

    void n(ListAdapter adapter);

    void p(int offset);
}
