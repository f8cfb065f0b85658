/*
 * Single-method callback through which overlay status flags are delivered.
 */
package app.drawer.folder;

/**
 * Receives the overlay's persistent state flags.
 */
public interface OverlayStateListener {
    void setPersistentFlags(int flags);
}
