/*
 * Adapts one captured object to several callback interfaces, and each method casts the stored
 * target to the type its interface needs. Only apply reads kind: kind 6 groups cursor rows into a
 * map of metadata sets keyed by event id, and any other kind records one dropped event per cursor
 * row. The other methods copy an async outcome into a result callback, store a native component,
 * delete a Realm category, refresh a scan-result adapter or load metrics. No state is shared
 * between calls beyond the two final fields set in the constructor.
 */
package app.device.data;

import android.database.Cursor;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import com.zenvatra.widimaster.android.device.add.ScannedDeviceFragment;

import async.AsyncResult;
import async.ResultCallback;
import async.ResultContinuation;

import crashlytics.NativeComponent;
import crashlytics.NativeComponentProxy;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.internal.InvalidRow;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import metrics.LogEventDropped;

import model.Category;

import persistence.MetricsStore;
import persistence.SQLiteEventStore;

import result.TaskHolder;
import result.TaskResult;

import app.scan.ScanResultAdapter;
import app.scan.ScanResultDiffCallback;

import synchronization.SynchronizationGuard;

// One callback for several interfaces; kind selects the behaviour of apply.
public final class ResultCallbacks implements Observer, Realm.Transaction, SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, SQLiteEventStore.Producer, TaskHolder.TaskListener, ResultContinuation {
    /**
     * Read only by apply, where 6 selects metadata grouping and every other value selects
     * dropped-event recording.
     */
    public final int kind;
    /**
     * Each method casts this to its own type, so a target of the wrong type fails with
     * ClassCastException on the first call.
     */
    public final Object target;

    public ResultCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object then(AsyncResult asyncResult) {
        // A successful result is passed on as is; a failed one must carry an exception, otherwise
        // requireNonNull throws NullPointerException. The method always returns null.
        ResultCallback resultCallback = (ResultCallback) this.target;
        if (asyncResult.isSuccessful()) {
            resultCallback.setResult(asyncResult.getResult());
        } else {
            Exception exception = asyncResult.getException();
            Objects.requireNonNull(exception);
            resultCallback.setException(exception);
        }
        return null;
    }

    @Override
    public final Object apply(Object ctx) {
        switch (this.kind) {
            case 6:
                {
                    // Column 0 is the map key and columns 1 and 2 build the metadata; rows (5,a,b)
                    // and (5,c,d) leave key 5 mapped to a set holding both entries.
                    Map map = (Map) this.target;
                    Cursor cursor = (Cursor) ctx;
                    while (cursor.moveToNext()) {
                        long eventId = cursor.getLong(0);
                        Set set = (Set) map.get(Long.valueOf(eventId));
                        // A set is created the first time an id appears, so entries already in the
                        // map are extended rather than replaced, and ids with no rows get no
                        // entry.
                        if (set == null) {
                            set = new HashSet();
                            map.put(Long.valueOf(eventId), set);
                        }
                        set.add(new SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
            default:
                {
                    SQLiteEventStore eventStore = (SQLiteEventStore) this.target;
                    Cursor cursor = (Cursor) ctx;
                    while (cursor.moveToNext()) {
                        // Every remaining row gives one record with reason MAX_RETRIES_REACHED,
                        // passing column 0 as an int and column 1 as a string.
                        eventStore.recordLogEventDropped(cursor.getInt(0), LogEventDropped.Reason.MAX_RETRIES_REACHED, cursor.getString(1));
                    }
                    return null;
                }
        }
    }

    @Override
    public final void onResult(TaskResult taskResult) {
        NativeComponentProxy proxy = (NativeComponentProxy) this.target;
        // The message is written only when debug logging is enabled for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        // The task result must be a NativeComponent, otherwise the cast throws before anything is
        // stored.
        proxy.availableComponent.set((NativeComponent) taskResult.get());
    }

    // Deletes the category with the captured id, if there is one.
    @Override
    public final void execute(Realm realm) {
        String id = (String) this.target;

        RealmQuery query = realm.where(Category.class);
        // The captured string is matched against the title field, and findFirst means only the
        // first matching category is removed.
        query.equalTo("title", id);
        Category category = (Category) query.findFirst();
        if (category != null) {
            // Only a managed proxy with both a row and a Realm can be removed; each missing piece
            // fails with its own exception before the table is touched.
            if (!(category instanceof RealmObjectProxy)) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            RealmObjectProxy proxy = (RealmObjectProxy) category;
            if (proxy.realmGet$proxyState().row == null) {
                throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            }
            if (proxy.realmGet$proxyState().realm == null) {
                throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            }
            proxy.realmGet$proxyState().realm.checkIfValid();
            Row row = proxy.realmGet$proxyState().row;
            // The row is removed by its key, and the proxy's row is then set to InvalidRow, so
            // later reads through this object see it as deleted rather than pointing at a moved
            // row.
            row.getTable().moveLastOver(row.getObjectKey());
            proxy.realmGet$proxyState().row = InvalidRow.INSTANCE;
        }
    }

    @Override
    public final void onChanged(Object value) {
        ScannedDeviceFragment fragment = (ScannedDeviceFragment) this.target;
        List list = (List) value;
        ScanResultAdapter scannedDeviceAdapter = fragment.scannedDeviceAdapter;
        // The diff is computed before the adapter's list is cleared, because the callback is given
        // that same list as the old contents.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ScanResultDiffCallback(scannedDeviceAdapter.items, list));
        scannedDeviceAdapter.items.clear();
        scannedDeviceAdapter.items.addAll(list);
        // Updates are dispatched only after the new items are in place, so the adapter's
        // notifications match its contents.
        result.dispatchUpdatesTo(new AdapterListUpdateCallback(scannedDeviceAdapter));
        if (scannedDeviceAdapter.hasSelection) {
            scannedDeviceAdapter.hasSelection = true;
        }
    }

    @Override
    public final Object execute() {
        // Runs the target store's metrics load and returns its result unchanged.
        return ((MetricsStore) this.target).loadMetrics();
    }
}
