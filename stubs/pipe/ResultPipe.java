// Stand-in for androidx.core's CallbackWithHandler: passes a font request's result on to its handler.
package pipe;

import android.os.Handler;

import app.task.TaskPayload;
import provider.FontFetchResult;

public class ResultPipe {

    public final Object payload;
    public final Object handler;

    public ResultPipe(TaskPayload payload, Handler handler, int mode, boolean flag) {
        this.payload = payload;
        this.handler = handler;
    }

    /**
     * Drops the result here; CallbackWithHandler posts it to the handler.
     */
    public void deliver(FontFetchResult result) {
    }
}
