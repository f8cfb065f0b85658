// Stand-in for Retrofit's OkHttpCall: builds the request from the method's @POST/@Headers/@Body (tagged with the
// MethodInvocationInfo of the call, as Retrofit tags it with its Invocation), sends it with OkHttp,
// reads the JSON answer with Gson and calls back on the Retrofit's callback executor.
package app.drawer.folder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ServiceRequest<T> implements ApiCall<T> {
    public final Method name;
    public final Object[] args;
    public final Type returnType;
    public final Retrofit options;

    public ServiceRequest(Method name, Object[] args, Type returnType, Retrofit options) {
        this.name = name;
        this.args = args;
        this.returnType = returnType;
        this.options = options;
    }

    @Override
    public void enqueue(ApiCallback<T> callback) {
        Request.Builder request = new Request.Builder().url(options.baseUrl.url.resolve(name.getAnnotation(POST.class).value()))
                .tag(MethodInvocationInfo.class, new MethodInvocationInfo(name, java.util.Arrays.asList(args)));
        Headers headers = name.getAnnotation(Headers.class);
        for (String header : headers == null ? new String[0] : headers.value()) {
            int colon = header.indexOf(':');
            request.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        Object body = null;
        Annotation[][] parameterAnnotations = name.getParameterAnnotations();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) if (annotation instanceof Body) body = args[i];
        }
        request.post(RequestBody.create(options.gson().toJson(body), MediaType.get("application/json; charset=UTF-8")));
        options.callFactory.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                options.callbackExecutor.execute(() -> callback.onFailure(ServiceRequest.this, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer keeps only its code here; Retrofit also hands over its
                    // error body.
                    T parsed = response.isSuccessful() ? options.gson().fromJson(response.body().string(), returnType) : null;
                    ApiResponse<T> answer = new ApiResponse<>(response.code(), parsed);
                    options.callbackExecutor.execute(() -> callback.onResponse(ServiceRequest.this, answer));
                } catch (Exception e) {
                    options.callbackExecutor.execute(() -> callback.onFailure(ServiceRequest.this, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
