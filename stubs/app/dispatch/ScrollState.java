// Stand-in for androidx.core's AutoScrollHelper.ClampedScroller: ramp times and velocity of a scroll.
package app.dispatch;

public class ScrollState {

    public long startTime;
    public long stopTime;
    public long lastTime;
    public float stopValue;
    public int rampDownDuration;
    public float velocity;

    /**
     * Always 0 here; AutoScrollHelper ramps this between 0 and 1.
     */
    public float valueAt(long currentTime) {
        return 0.0F;
    }
}
