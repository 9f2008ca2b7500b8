// Stand-in for androidx.activity's result registry owner that ActionTask kind 0 hands a result to.
package app.task;

public class f_2 {

    public void c(TaskResult result) {
    }
}
