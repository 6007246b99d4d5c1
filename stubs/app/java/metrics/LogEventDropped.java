// Compile-only stand-in for datatransport's LogEventDropped, used only by app.device.data.ResultCallbacks and app.dispatch.TaskDispatcher (no caller).
package metrics;

public final class LogEventDropped {
    public enum Reason { MAX_RETRIES_REACHED, INVALID_PAYLOD }
}
