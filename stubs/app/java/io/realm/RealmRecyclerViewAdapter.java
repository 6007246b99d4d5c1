// Stand-in for io.realm.RealmRecyclerViewAdapter (Realm's android-adapters 1.x): a RecyclerView adapter
// over Realm results that redraws when they change.
package io.realm;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final OrderedRealmCollection<T> data;
    private final boolean autoUpdate;
    private final RealmChangeListener<RealmResults<T>> listener = results -> notifyDataSetChanged();

    /**
     * The context is dropped and may be null; Realm's 1.x adapter rejects null and keeps the
     * context, with a LayoutInflater, for subclasses.
     */
    public RealmRecyclerViewAdapter(Context context, OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (autoUpdate && data instanceof RealmResults) ((RealmResults<T>) data).addChangeListener(listener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (autoUpdate && data instanceof RealmResults) ((RealmResults<T>) data).removeChangeListener(listener);
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? data.size() : 0;
    }

    public T getItem(int index) {
        return isDataValid() ? data.get(index) : null;
    }

    private boolean isDataValid() {
        return data != null && data.isValid();
    }
}
