// Stand-in for Realm's io.realm.RealmResults: live query results, re-read on every access; listeners
// are told after each committed transaction.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
        this.query = query;
        this.sortField = sortField;
        this.sort = sort;
    }

    @Override
    public E get(int index) {
        return query.evaluate(sortField, sort).get(index);
    }

    @Override
    public int size() {
        return query.evaluate(sortField, sort).size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    @Override
    public boolean isValid() {
        // Always true in this stub; in Realm, results turn invalid once their Realm is closed.
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // No null check here; Realm rejects a null listener.
        listeners.add(listener);
        Realm.watch(this, true);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) Realm.watch(this, false);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) l.onChange(this);
    }
}
