// Compile-only stand-in for play-services-tasks' TaskCompletionSource, used only by app.device.data.ResultCallbacks and app.dispatch.TaskDispatcher (no caller).
package async;

public class ResultCallback {
    public void setResult(Object result) {
    }

    public void setException(Exception exception) {
    }
}
