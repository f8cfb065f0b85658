// Stand-in for NotificationCompat's action-to-Bundle conversion, which androidx.core keeps package-private in
// NotificationCompatJellybean.getBundleForAction: hands on to it.
package app.drawer.folder;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Method;

public final class ActionBundles {
    public static Bundle toBundle(NotificationCompat.Action action) {
        try {
            Method method = Class.forName("androidx.core.app.NotificationCompatJellybean")
                    .getDeclaredMethod("getBundleForAction", NotificationCompat.Action.class);
            method.setAccessible(true);
            return (Bundle) method.invoke(null, action);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
