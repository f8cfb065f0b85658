// Stand-in for Retrofit's Retrofit: the OkHttp client, base URL, converters, call adapters and callback executor of a
// client, and the parsing of a service method (which must carry @POST).
package app.drawer.folder;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public final class Retrofit implements MethodRegistry {
    public final OkHttpClient callFactory;
    public final HttpUrl baseUrl;
    public final List<?> converterFactories;
    public final List<?> callAdapterFactories;
    public final Executor callbackExecutor;
    public final boolean validateEagerly;

    public Retrofit(OkHttpClient callFactory, HttpUrl baseUrl, List<?> converterFactories, List<?> callAdapterFactories,
            Executor callbackExecutor, boolean validateEagerly) {
        this.callFactory = callFactory;
        this.baseUrl = baseUrl;
        this.converterFactories = converterFactories;
        this.callAdapterFactories = callAdapterFactories;
        this.callbackExecutor = callbackExecutor;
        this.validateEagerly = validateEagerly;
    }

    public ServiceMethod loadServiceMethod(Method method) {
        if (method.getAnnotation(POST.class) == null) {
            throw new IllegalArgumentException("HTTP method annotation is required (e.g., @POST): " + method);
        }
        // A new ServiceMethod is built each time, where Retrofit caches one per Method. The first
        // call adapter is always taken, where Retrofit asks each factory for one that fits the
        // return type.
        return new ServiceMethod((ServiceMethod.CallAdapter) callAdapterFactories.get(0), method,
                ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0], this);
    }

    @Override
    public MethodMetadata getMethod(Method method) {
        return loadServiceMethod(method);
    }

    /** The Gson of the first JSON converter. */
    public Gson gson() {
        for (Object factory : converterFactories) {
            if (factory instanceof JsonConverterFactory) return ((JsonConverterFactory) factory).gson;
        }
        throw new IllegalStateException("No JSON converter");
    }
}
