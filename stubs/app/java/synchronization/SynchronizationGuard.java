// Compile-only stand-in for datatransport's SynchronizationGuard, used only by app.device.data.ResultCallbacks and app.dispatch.TaskDispatcher (no caller).
package synchronization;

public interface SynchronizationGuard {
    interface CriticalSection {
        Object execute();
    }
}
