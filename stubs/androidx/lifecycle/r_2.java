// Stand-in for androidx.lifecycle's LifecycleRegistry: handles a lifecycle event.
package androidx.lifecycle;

public class r_2 {

    /**
     * Ignores the event here, unlike LifecycleRegistry, which moves state and notifies observers.
     */
    public void d(j_2 event) {
    }
}
