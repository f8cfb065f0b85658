// Stand-in for the part of Retrofit that ServiceProxyHandler asks for a service method's parsed form (Retrofit.loadServiceMethod).
package app.drawer.folder;

import java.lang.reflect.Method;

public interface MethodRegistry {
    MethodMetadata getMethod(Method method);
}
