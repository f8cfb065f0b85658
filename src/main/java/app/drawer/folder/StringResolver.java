/*
 * Pass-through helpers. resolve returns its argument, and resolveStatus unboxes the given Integer,
 * so a null code throws NullPointerException.
 */
package app.drawer.folder;

import android.content.Context;

/** The place hidden strings and status codes would be decoded; nothing is decoded: each is handed back as given. */
public final class StringResolver {
    public static String resolve(String value) {
        return value;
    }

    public static int resolveStatus(Context context, Integer code) {
        return code;
    }
}
