/*
 * Chooses a body converter for a request or response type by checking it against a fixed set of
 * cases, and returns a shared, stateless singleton converter, or null when no case matches.
 * ResponseBody results stay open under @Streaming and are otherwise read and then closed, while
 * Void and kotlin.Unit results are closed and discarded. The only mutable state is
 * useOptionalTypes, which responseBodyConverter clears the first time kotlin.Unit proves to be
 * missing.
 */
package app.http;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.http.Streaming;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import kotlin.Unit;
import retrofit2.Retrofit;

public final class BodyConverterFactory extends Converter.Factory {

    /**
     * Public and not volatile; once it is false, responseBodyConverter never tries the Unit check
     * again on this factory, so Unit-typed responses fall through to null.
     */
    public boolean useOptionalTypes = true;

    @Override
    public Converter requestBodyConverter(Type type) {
        // The test uses the raw type from ConverterUtils, so RequestBody and any subtype of it
        // pass through unchanged; every other type gets null.
        if (RequestBody.class.isAssignableFrom(ConverterUtils.getRawType(type))) {
            return RequestBodyPassthrough.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Identity comparison: only the exact classes ResponseBody and Void match here, not
        // subclasses or parameterized forms.
        if (type == ResponseBody.class) {
            // With @Streaming the caller gets the body still open and must close it; otherwise
            // ResponseBodyReader closes it in a finally block, so it is released even when reading
            // throws.
            return ConverterUtils.isAnnotationPresent(annotations, Streaming.class)
                    ? ResponseBodyPassthrough.INSTANCE
                    : ResponseBodyReader.INSTANCE;
        } else if (type == Void.class) {
            return VoidBodyConverter.INSTANCE;
        } else if (useOptionalTypes) {
            // Touching kotlin.Unit throws NoClassDefFoundError when that class is absent at runtime.
            // Clearing the flag makes later calls skip the check.
            try {
                if (type == Unit.class) {
                    return UnitBodyConverter.INSTANCE;
                }
            } catch (NoClassDefFoundError e) {
                // The catch does not return, so this call also falls through to null.
                useOptionalTypes = false;
            }
        }
        return null;
    }

    public static final class ResponseBodyPassthrough implements Converter<ResponseBody, ResponseBody> {
        public static final ResponseBodyPassthrough INSTANCE = new ResponseBodyPassthrough();

        @Override
        public ResponseBody convert(ResponseBody value) throws IOException {
            return value;
        }
    }

    public static final class ResponseBodyReader implements Converter<ResponseBody, Object> {
        public static final ResponseBodyReader INSTANCE = new ResponseBodyReader();

        @Override
        public Object convert(ResponseBody value) throws IOException {
            try {
                return ConverterUtils.readBody(value);
            } finally {
                value.close();
            }
        }
    }

    public static final class RequestBodyPassthrough implements Converter<RequestBody, RequestBody> {
        public static final RequestBodyPassthrough INSTANCE = new RequestBodyPassthrough();

        @Override
        public RequestBody convert(RequestBody value) throws IOException {
            return value;
        }
    }

    /**
     * Calls toString directly, so a null value throws NullPointerException.
     */
    public static final class ToStringConverter implements Converter<Object, String> {
        public static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object value) throws IOException {
            return value.toString();
        }
    }

    public static final class VoidBodyConverter implements Converter<ResponseBody, Void> {
        public static final VoidBodyConverter INSTANCE = new VoidBodyConverter();

        @Override
        public Void convert(ResponseBody value) throws IOException {
            // Closes the body without reading it; the result is always null.
            value.close();
            return null;
        }
    }

    public static final class UnitBodyConverter implements Converter<ResponseBody, Unit> {
        public static final UnitBodyConverter INSTANCE = new UnitBodyConverter();

        @Override
        public Unit convert(ResponseBody value) throws IOException {
            // The body is closed unread, and the shared Unit.INSTANCE is returned.
            value.close();
            return Unit.INSTANCE;
        }
    }
}
