// Stand-in for Retrofit's HttpServiceMethod: the service method, its response body type, the Retrofit that runs it,
// and the call adapter (executor) that turns the call into the method's return value.
package app.drawer.folder;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public final class ServiceMethod extends MethodMetadata {
    public interface CallAdapter {
        Object execute(ServiceRequest<?> call);
    }

    public final CallAdapter executor;
    public final Method name;
    public final Type returnType;
    public final Retrofit options;

    public ServiceMethod(CallAdapter executor, Method name, Type returnType, Retrofit options) {
        this.executor = executor;
        this.name = name;
        this.returnType = returnType;
        this.options = options;
    }
}
