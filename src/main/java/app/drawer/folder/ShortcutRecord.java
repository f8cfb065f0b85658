/*
 * An immutable wrapper around one serialized shortcut string, the unit passed to
 * ShortcutStore.Writer.write.
 */
package app.drawer.folder;

/** One record of a ShortcutStore: the shortcut's serialized form. */
public final class ShortcutRecord {
    public final String data;

    public ShortcutRecord(String data) {
        this.data = data;
    }
}
