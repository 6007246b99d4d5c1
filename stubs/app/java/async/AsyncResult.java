// Compile-only stand-in for play-services-tasks' Task, used only by app.device.data.ResultCallbacks (no caller).
package async;

public abstract class AsyncResult {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}
