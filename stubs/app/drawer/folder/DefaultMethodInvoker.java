// Stand-in for Retrofit's Platform default-method support: a default interface method runs its own body (JDK 16+).
package app.drawer.folder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DefaultMethodInvoker {
    public static final DefaultMethodInvoker INSTANCE = new DefaultMethodInvoker();

    public boolean isDefaultMethod(Method method) {
        return method.isDefault();
    }

    /**
     * declaringClass is ignored; invokeDefault needs only the proxy, the method and the args.
     */
    public Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object proxy, Object[] args) throws Throwable {
        return InvocationHandler.invokeDefault(proxy, method, args);
    }
}
