// Stand-in for androidx.lifecycle's Lifecycle.Event (the two events DispatchTask sends).
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE,
    ON_STOP
}
