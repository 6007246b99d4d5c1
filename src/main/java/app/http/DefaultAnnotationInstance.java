package app.http;

import java.lang.annotation.Annotation;

import app.bluetooth.ServiceRegistrar;

public final class DefaultAnnotationInstance implements AnnotationMarker {
    public static final DefaultAnnotationInstance INSTANCE = new DefaultAnnotationInstance();

    @Override
    public String toString() {
        StringBuilder result = ServiceRegistrar.newBuilder("@");
        result.append(AnnotationMarker.class.getName());
        result.append("()");
        return result.toString();
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return AnnotationMarker.class;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to every AnnotationMarker, not just this instance. The constant hashCode keeps
        // equal objects hashing alike.
        return o instanceof AnnotationMarker;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
