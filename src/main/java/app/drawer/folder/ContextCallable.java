/*
 * Defers ContextLoader.load for the stored context and name until call runs, so the load can be
 * submitted to any Callable-based executor.
 */
package app.drawer.folder;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextCallable implements Callable {
    public final Context context;
    public final String name;

    public ContextCallable(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public Object call() {
        return ContextLoader.load(context, name);
    }
}
