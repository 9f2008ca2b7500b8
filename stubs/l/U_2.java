// Stand-in for appcompat's AppCompatSpinner.
package l;

import android.content.Context;
import android.widget.Spinner;

public class U_2 extends Spinner {

    public U_2(Context context) {
        // Unlike AppCompatSpinner, this constructor sets up no popup or background tint.
        super(context);
    }
}
