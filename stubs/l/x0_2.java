// Stand-in for an appcompat view whose pending state DispatchTask kind 6 clears before redrawing.
package l;

import android.content.Context;
import android.view.View;

public class x0_2 extends View {

    public Object l_3;

    public x0_2(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
