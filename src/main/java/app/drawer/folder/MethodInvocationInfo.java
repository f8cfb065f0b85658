/*
 * Describes one reflective call for display.
 */
package app.drawer.folder;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * Holds a method and the arguments of a call to it.
 */
public final class MethodInvocationInfo {
    public final Method method;
    public final List<?> arguments;

    public MethodInvocationInfo(Method method, List<?> arguments) {
        this.method = method;
        // The view blocks changes through this object, but later changes to the caller's list
        // still show.
        this.arguments = Collections.unmodifiableList(arguments);
    }

    @Override
    public String toString() {
        // Prints as class.method() followed by the bracketed argument list.
        return String.format("%s.%s() %s", method.getDeclaringClass().getName(), method.getName(), this.arguments);
    }
}
