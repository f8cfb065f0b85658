/*
 * Holds the writer that records go through, plus a failure flag. handleFailure sets the flag and
 * logs a warning, and no method here clears it again.
 */
package app.drawer.folder;

import android.util.Log;

import java.io.IOException;

/** Shortcut records written out by id through its writer; a failed write marks the store failed. */
public class ShortcutStore {
    public interface Writer {
        void write(int id, ShortcutRecord record) throws IOException;
    }

    public final Writer writer;
    /**
     * Once set it stays true, since nothing in this class resets it.
     */
    public boolean failed;

    public ShortcutStore(Writer writer) {
        this.writer = writer;
    }

    public static void handleFailure(ShortcutStore store) {
        store.failed = true;
        Log.w("ShortcutStore", "writing a shortcut record failed");
    }
}
