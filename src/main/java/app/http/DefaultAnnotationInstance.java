/*
 * Supplies a hand-built instance of the member-less SkipCallbackExecutor annotation, with
 * toString, equals and hashCode behaving like a runtime annotation's, so it can sit in an
 * annotation array.
 */
package app.http;

import java.lang.annotation.Annotation;

import app.bluetooth.ServiceRegistrar;

import retrofit2.SkipCallbackExecutor;

public final class DefaultAnnotationInstance implements SkipCallbackExecutor {
    public static final DefaultAnnotationInstance INSTANCE = new DefaultAnnotationInstance();

    @Override
    public String toString() {
        StringBuilder result = ServiceRegistrar.newBuilder("@");
        // Appends the fully qualified annotation name, then empty parentheses because the
        // annotation declares no members.
        result.append(SkipCallbackExecutor.class.getName());
        result.append("()");
        return result.toString();
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return SkipCallbackExecutor.class;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to every SkipCallbackExecutor, not just this instance. The constant hashCode keeps
        // equal objects hashing alike.
        return o instanceof SkipCallbackExecutor;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
