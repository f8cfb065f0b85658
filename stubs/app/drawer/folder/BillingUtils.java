// Stand-in for Play Billing's BillingHelper: logging and the worker pool size.
package app.drawer.folder;

import android.util.Log;

public final class BillingUtils {
    public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    /**
     * Both log unconditionally; Play Billing's BillingHelper first checks Log.isLoggable.
     */
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
