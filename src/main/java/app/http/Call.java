package app.http;

import okhttp3.Request;

/**
 * A cancellable, cloneable HTTP call for a {@link Request}; results are delivered to a {@link Callback}.
 */
public interface Call<T> extends Cloneable {

    /**
     * The outcome is delivered to the callback's onResponse or onFailure.
     */
    public void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Call<T> clone();

    Request request();
}
