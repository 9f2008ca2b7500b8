// Stand-in for androidx.activity's ComponentActivity helper that runs the back press of an activity.
package androidx.activity;

public final class h_2 {

    public static void d(f.i_2 activity) {
    }
}
