// Stand-in for Realm Java (io.realm.Realm), whose native library can't load on a JVM: one process-wide
// store of objects per class, kept as a JSON file per class in the app's files folder.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

public final class Realm {
    private static File dir;
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private static final Set<RealmResults<?>> watched = new LinkedHashSet<>();
    // Dates as epoch millis: Gson's default text drops the milliseconds the list sorts on.
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Uses the files folder of [context]; the stored objects are read again from there. */
    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "realm");
        tables.clear();
        watched.clear();
    }

    public static synchronized Realm getDefaultInstance() {
        if (dir == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm();
    }

    /**
     * Does nothing here; Realm's close releases the instance, after which using it throws
     * IllegalStateException.
     */
    public void close() {
    }

    public void checkIfValid() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Copies any object through a JSON round trip, including one that was never stored; Realm
     * throws IllegalArgumentException for an object that is not managed.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) gson.fromJson(gson.toJson(object), object.getClass());
    }

    /**
     * Runs the block with no write transaction, so if it throws, the changes already made to the
     * tables stay and nothing is written, whereas Realm cancels the transaction. Listeners are
     * called at once on the calling thread, while Realm delivers them later through the looper.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
        synchronized (Realm.class) {
            dir.mkdirs();
            for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
                try (Writer w = new FileWriter(file(e.getKey()))) {
                    gson.toJson(e.getValue(), w);
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        for (RealmResults<?> r : new ArrayList<>(watched)) r.notifyListeners();
    }

    /** Stores a copy, replacing the stored object with the same primary key. */
    @SuppressWarnings("unchecked")
    public void insertOrUpdate(RealmModel object) {
        RealmModel copy = copyFromRealm(object);
        List<RealmModel> rows = table((Class<RealmModel>) object.getClass());
        for (Field f : fields(object.getClass())) {
            if (!f.isAnnotationPresent(PrimaryKey.class)) continue;
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(field(rows.get(i), f.getName()), field(object, f.getName()))) {
                    rows.set(i, copy);
                    return;
                }
            }
        }
        rows.add(copy);
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> table(Class<E> clazz) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            File f = file(clazz);
            if (f.exists()) {
                try (Reader r = new FileReader(f)) {
                    rows.addAll((List<Object>) gson.fromJson(r, TypeToken.getParameterized(List.class, clazz).getType()));
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            tables.put(clazz, rows);
        }
        return (List<E>) rows;
    }

    static synchronized void delete(Object object) {
        for (List<Object> rows : tables.values()) rows.removeIf(o -> o == object);
    }

    static synchronized void watch(RealmResults<?> results, boolean on) {
        if (on) watched.add(results);
        else watched.remove(results);
    }

    static Object field(Object o, String name) {
        for (Field f : fields(o.getClass())) {
            if (f.getName().equals(name)) {
                try {
                    f.setAccessible(true);
                    return f.get(o);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "'");
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> result = new ArrayList<>();
        for (; c != null; c = c.getSuperclass()) for (Field f : c.getDeclaredFields()) result.add(f);
        return result;
    }

    private static File file(Class<?> clazz) {
        return new File(dir, clazz.getName() + ".json");
    }
}
