// Compile-only stand-in for datatransport's ClientHealthMetricsStore, used only by app.device.data.ResultCallbacks and app.dispatch.TaskDispatcher (no caller).
package persistence;

import metrics.LogEventDropped;

public interface MetricsStore {
    Object loadMetrics();

    void recordLogEventDropped(long count, LogEventDropped.Reason reason, String logSource);
}
