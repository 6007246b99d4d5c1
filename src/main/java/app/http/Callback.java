package app.http;

/**
 * Receives the outcome of Call.enqueue: a Response or a Throwable.
 */
public interface Callback<T> {

    public void onResponse(Call<T> call, final retrofit2.Response<T> response);

    public void onFailure(Call<T> call, Throwable t);
}
