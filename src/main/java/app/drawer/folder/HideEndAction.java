/*
 * Holds a container and a workspace for a deferred step. When run, it first switches the container
 * to GONE and only then clears its page-items-hidden flag, so the flag changes while the items are
 * already out of view.
 */
package app.drawer.folder;

import android.view.View;

import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;

/**
 * Ends hiding the current page's items once their fade-out finished: the items leave the layout
 * and stop taking touches.
 */
public class HideEndAction implements Runnable {
    public final ShortcutAndWidgetContainer container;
    public final Workspace workspace;

    public HideEndAction(ShortcutAndWidgetContainer container, Workspace workspace) {
        this.container = container;
        this.workspace = workspace;
    }

    @Override
    public void run() {
        container.setVisibility(View.GONE);
        container.setPageItemsHidden(false);
    }
}
