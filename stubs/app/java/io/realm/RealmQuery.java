// Stand-in for Realm's io.realm.RealmQuery: filters the stored objects of one class by field values.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final Map<String, Object> filters = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * An unknown field name fails only when a stored row is tested, and never on an empty table;
     * Realm rejects it in equalTo.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        filters.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<E> rows = evaluate(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> evaluate(String sortField, Sort sort) {
        List<E> rows = new ArrayList<>();
        for (E row : Realm.table(clazz)) {
            boolean match = true;
            for (Map.Entry<String, Object> f : filters.entrySet()) {
                match &= Objects.equals(Realm.field(row, f.getKey()), f.getValue());
            }
            if (match) rows.add(row);
        }
        if (sortField != null) {
            Comparator<E> c = Comparator.comparing(row -> (Comparable) Realm.field(row, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(sort == Sort.DESCENDING ? c.reversed() : c);
        }
        return rows;
    }
}
