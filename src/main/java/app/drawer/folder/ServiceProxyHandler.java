/*
 * Serves calls made on a dynamic proxy of serviceInterface. Object methods run on this handler,
 * and default interface methods go to DefaultMethodInvoker. Every other method is looked up in
 * methodRegistry and turned into a ServiceRequest for that method's executor, whose result becomes
 * the call's return value.
 */
package app.drawer.folder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ServiceProxyHandler implements InvocationHandler {
    public final MethodRegistry methodRegistry;
    public final Class<?> serviceInterface;
    public final DefaultMethodInvoker defaultMethodInvoker;
    public final Object[] emptyArgs;

    public ServiceProxyHandler(MethodRegistry methodRegistry, Class<?> serviceInterface) {
        this.methodRegistry = methodRegistry;
        this.serviceInterface = serviceInterface;
        this.defaultMethodInvoker = DefaultMethodInvoker.INSTANCE;
        this.emptyArgs = new Object[0];
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final Class<?> declaringClass = method.getDeclaringClass();

        if (declaringClass == Object.class) {
            // equals, hashCode and toString are answered by the handler itself rather than
            // forwarded to a service.
            return method.invoke(this, args);
        }

        if (defaultMethodInvoker.isDefaultMethod(method)) {
            return defaultMethodInvoker.invokeDefaultMethod(method, serviceInterface, proxy, args);
        }

        final MethodMetadata methodSpec = methodRegistry.getMethod(method);
        // The proxy passes null for methods without parameters; the shared empty array is sent
        // instead.
        final Object[] arguments = args != null ? args : emptyArgs;

        return ((ServiceMethod) methodSpec).executor.execute(
                new ServiceRequest(((ServiceMethod)methodSpec).name,
                        arguments,
                        ((ServiceMethod)methodSpec).returnType,
                        ((ServiceMethod)methodSpec).options)
        );
    }
}
