package app.drawer.folder;

import projekt.launcher.R;

/** The styleable of LabeledFloatingActionButton. */
public final class StyleableResources {
    public static final int[] LabeledFloatingActionButton = R.styleable.LabeledFloatingActionButton;
    public static final int LabeledFloatingActionButton_fab_title = R.styleable.LabeledFloatingActionButton_fab_title;
}
