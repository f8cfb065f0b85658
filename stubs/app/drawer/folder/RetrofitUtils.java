// Stand-in for Retrofit's Utils.
package app.drawer.folder;

import java.util.Objects;

public final class RetrofitUtils {
    public static <T> T checkNotNull(T object, String message) {
        return Objects.requireNonNull(object, message);
    }

    public static void validateServiceInterface(Class<?> service) {
        // Retrofit also rejects generic interfaces.
        if (!service.isInterface()) throw new IllegalArgumentException("API declarations must be interfaces.");
    }
}
