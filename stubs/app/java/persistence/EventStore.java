// Compile-only stand-in for datatransport's EventStore, used only by app.dispatch.TaskDispatcher (no caller).
package persistence;

import runtime.TransportContext;

public interface EventStore {
    Object loadBatch(TransportContext transportContext);

    void recordSuccess(Iterable<?> events);
}
