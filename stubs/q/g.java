// Stand-in for androidx.core's ActivityRecreator: the reflected activity-thread methods it calls.
package q;

import java.lang.reflect.Method;

public final class g {

    public static Method d;
    public static Method e;
}
