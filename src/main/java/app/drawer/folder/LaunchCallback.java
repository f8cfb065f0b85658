/*
 * Defers an activity start: the context and intent are captured now, and startActivity runs only
 * when run is called, on whatever thread calls it.
 */
package app.drawer.folder;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the given intent when Utilities.launchActivity runs it.
 */
public class LaunchCallback implements Runnable {
    public final Context context;
    public final Intent intent;

    public LaunchCallback(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startActivity(intent);
    }
}
