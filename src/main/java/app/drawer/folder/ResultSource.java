package app.drawer.folder;

/** Something that yields a result for a ResultRunnable. */
public interface ResultSource {
}
