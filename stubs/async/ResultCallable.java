// Stand-in for androidx.core's font request job: fetches a font off the main thread.
package async;

import android.content.Context;

import java.util.concurrent.Callable;

import provider.FontRequest;
import provider.FontRequestWorker;

public class ResultCallable implements Callable<Object> {

    private final String id;
    private final Context context;
    private final FontRequest request;
    private final int style;

    public ResultCallable(String id, Context context, FontRequest request, int style, int kind) {
        this.id = id;
        this.context = context;
        this.request = request;
        this.style = style;
    }

    @Override
    public Object call() {
        return FontRequestWorker.request(id, context, request, style);
    }
}
