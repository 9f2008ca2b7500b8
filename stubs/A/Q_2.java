// Stand-in for androidx.core's ViewCompat internals: its per-view map.
package A;

import java.util.WeakHashMap;

public final class Q_2 {

    public static WeakHashMap a;
}
