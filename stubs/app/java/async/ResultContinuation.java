// Compile-only stand-in for play-services-tasks' Continuation, used only by app.device.data.ResultCallbacks (no caller).
package async;

public interface ResultContinuation {
    Object then(AsyncResult result) throws Exception;
}
