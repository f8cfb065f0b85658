package app.drawer.folder;

import projekt.launcher.R;

/** View-tag keys. */
public final class ResourceIds {
    public static final int fab_label = R.id.fab_label;
}
