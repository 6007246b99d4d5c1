package app.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Adapts a {@link Call} with response type {@code R} into the type {@code T}. Instances are
 * created by a {@link Factory}.
 */
public interface CallAdapter<R, T> {
    /** Returns the response value type of this adapter. */
    Type responseType();

    /**
     * Returns an instance of {@code T} which delegates to {@code call}.
     */
    T adapt(Call<R> call);

    /**
     * Creates {@link CallAdapter} instances.
     */
    public static abstract class Factory {
        /**
         * Returns a call adapter for the given return type and annotations.
         */
        public abstract CallAdapter get(Type returnType, Annotation[] annotations);
    }

}
