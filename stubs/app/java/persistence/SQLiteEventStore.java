// Compile-only stand-in for datatransport's SQLiteEventStore, used only by app.device.data.ResultCallbacks (no caller).
package persistence;

import metrics.LogEventDropped;

public class SQLiteEventStore {
    public interface Function {
        Object apply(Object input);
    }

    public interface Producer {
        Object execute();
    }

    public static final class Metadata {
        public Metadata(String key, String value) {
        }
    }

    public void recordLogEventDropped(long count, LogEventDropped.Reason reason, String logSource) {
    }
}
