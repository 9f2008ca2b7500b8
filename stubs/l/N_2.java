// Stand-in for appcompat's AppCompatSpinner.DropDownAdapter.
package l;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public abstract class N_2 implements ListAdapter, SpinnerAdapter {
}
