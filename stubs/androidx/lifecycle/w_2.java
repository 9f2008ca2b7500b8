// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: started/resumed counters, paused/stopped
// flags and its lifecycle registry.
package androidx.lifecycle;

public class w_2 {

    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public r_2 f;
}
