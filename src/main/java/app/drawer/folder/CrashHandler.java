/*
 * Logs each uncaught exception to a file when external storage is there, then always passes it to
 * the handler that was the default before.
 */
package app.drawer.folder;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import projekt.launcher.App;

/** Appends an uncaught exception's stack trace to crash_log.txt in the app's external files dir, then hands it on. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured when the object is built, so it must be built before it is installed as the default
     * handler; built after, it would call itself.
     */
    public final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Context context = App.getAppContext();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir != null) {
            // FileWriter in append mode keeps earlier crashes in the same log.
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_log.txt"), true))) {
                out.println(new Date() + " in thread " + thread.getName());
                e.printStackTrace(out);
            } catch (IOException ignored) {
                // The log is best effort; the previous handler still runs.
            }
        }
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
