// Compile-only stand-in for datatransport's ClientHealthMetricsStore, used only by app.device.data.ResultCallbacks (no caller).
package persistence;

public interface MetricsStore {
    Object loadMetrics();
}
