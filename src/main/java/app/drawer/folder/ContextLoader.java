/*
 * Opens the named preferences file in private mode, so only this app can read it.
 */
package app.drawer.folder;

import android.content.Context;
import android.content.SharedPreferences;

/** Loads a named preference file, so ContextCallable can do the disk read on another thread. */
public final class ContextLoader {
    public static SharedPreferences load(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
