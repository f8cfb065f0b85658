/*
 * A one-line factory returning a new StringBuilder seeded with the given text.
 */
package app.drawer.folder;

public final class StringBuilders {
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
