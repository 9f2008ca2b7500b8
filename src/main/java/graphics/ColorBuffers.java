package graphics;

/** A scratch array per thread for colour conversions. */
public final class ColorBuffers {
    /**
     * Each thread gets its own array, so conversions never share scratch space.
     */
    public static final ThreadLocal tempArray = new ThreadLocal();
}
