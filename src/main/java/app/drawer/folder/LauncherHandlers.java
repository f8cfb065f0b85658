/*
 * Base class for launcher gesture handlers; the launcher is fixed at construction and shared with
 * subclasses.
 */
package app.drawer.folder;

import com.android.launcher3.Launcher;

/**
 * Holds the launcher the home gestures act on.
 */
public class LauncherHandlers {
    public final Launcher launcher;

    public LauncherHandlers(Launcher launcher) {
        this.launcher = launcher;
    }
}
