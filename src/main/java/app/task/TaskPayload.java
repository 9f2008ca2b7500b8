package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A job's payload: what it is for, its value and callback; runs work off the main thread. */
public final class TaskPayload {
    /**
     * Created by the first execute and then shared by every payload.
     */
    public static ExecutorService executor;

    public final int kind;
    public Object value;
    public Object callback;
    public boolean result;

    public TaskPayload(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public void execute(Runnable runnable) {
        // The class lock makes two first calls on different threads create only one pool.
        synchronized (TaskPayload.class) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
        }
        executor.execute(runnable);
    }

    public void setResult(boolean granted) {
        this.result = granted;
    }
}
