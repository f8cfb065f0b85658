/*
 * A callback with no payload; callers use handleResult so that a missing handler needs no check of
 * their own.
 */
package app.drawer.folder;

/** Receives a result that a ResultRunnable delivers. */
public interface ResultHandler {
    void onResult();

    /** A null handler (nothing to deliver to) is skipped. */
    static void handleResult(ResultHandler handler) {
        if (handler != null) handler.onResult();
    }
}
