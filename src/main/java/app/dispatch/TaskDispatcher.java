/*
 * Adapts two stored objects to several callback interfaces, with kind choosing what execute does.
 * execute runs one step on an uploader's stores: kind 1 loads a batch of events for a transport
 * context, kind 2 records that persisted events succeeded, and any other kind records counts of
 * dropped events. onResult passes one task result on to two listeners, and onSchedule completes a
 * ResultCallback. The meaning of first and second depends on which method is called, and each
 * method casts them to the types it needs.
 */
package app.dispatch;

import async.ResultCallback;

import crashlytics.ReportWithSessionId;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import metrics.LogEventDropped;

import result.TaskHolder;
import result.TaskResult;

import runtime.TransportContext;

import scheduling.Uploader;

import synchronization.SynchronizationGuard;

public final class TaskDispatcher implements SynchronizationGuard.CriticalSection, TaskHolder.TaskListener {
    public final int kind;
    /**
     * The types of first and second depend on the method and kind in use; a mismatch throws
     * ClassCastException at the cast.
     */
    public final Object first;
    public final Object second;

    public TaskDispatcher(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * A non-null error goes to completionSource.setException, and the stored result is then never
     * passed on.
     */
    public final void onSchedule(Exception error) {
        ResultCallback completionSource = (ResultCallback) this.first;
        ReportWithSessionId result = (ReportWithSessionId) this.second;
        if (error != null) {
            completionSource.setException(error);
        } else {
            completionSource.setResult(result);
        }
    }

    @Override
    public final void onResult(TaskResult taskResult) {
        TaskHolder.TaskListener firstListener = (TaskHolder.TaskListener) this.first;
        TaskHolder.TaskListener secondListener = (TaskHolder.TaskListener) this.second;
        // The first listener is called before the second; if the first throws, the second is never
        // called.
        firstListener.onResult(taskResult);
        secondListener.onResult(taskResult);
    }

    @Override
    public final Object execute() {
        // Kind 0 and every value other than 1 and 2 take the default branch.
        switch (this.kind) {
            case 1: {
                Uploader uploader = (Uploader) this.first;
                TransportContext transportContext = (TransportContext) this.second;
                // The loaded batch becomes execute's return value; the other kinds return null.
                return uploader.eventStore.loadBatch(transportContext);
            }
            case 2: {
                Uploader uploader = (Uploader) this.first;
                Iterable persistedEvents = (Iterable) this.second;
                uploader.eventStore.recordSuccess(persistedEvents);
                return null;
            }
            default: {
                Uploader uploader = (Uploader) this.first;
                Map droppedCounts = (Map) this.second;
                // Throws on a null uploader even when the map is empty.
                Objects.requireNonNull(uploader);
                // Each entry maps a String key to an Integer count, and an empty map records
                // nothing. Example: {"k": 3} gives one call, recordLogEventDropped(3,
                // INVALID_PAYLOD, "k").
                for (Map.Entry entry : (Set<Map.Entry>) droppedCounts.entrySet()) {
                    uploader.metricsStore.recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }
}
