// Stand-in for androidx.activity's queue of pending activity results.
package H;

import app.task.TaskResult;

public class ResultSource {

    public ResultSource(int capacity) {
    }

    public TaskResult next() {
        return null;
    }
}
