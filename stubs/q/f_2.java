// Stand-in for androidx.core's ActivityRecreator lifecycle callbacks: holds the activity's token.
package q;

import android.app.Application;

public abstract class f_2 implements Application.ActivityLifecycleCallbacks {

    public Object a;
}
