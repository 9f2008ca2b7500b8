// Stand-in for androidx.activity's pending activity result.
package app.task;

public class TaskResult {
}
