// Stand-in for androidx.core's font request reply: takes the result of a finished request.
package async;

public class ResultHolder {

    public ResultHolder(int kind, Object target) {
    }

    public void deliver(Object result) {
    }
}
