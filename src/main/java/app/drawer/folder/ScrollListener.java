/*
 * Registered on the app list, it passes the list's current vertical scroll offset to the search
 * bar on every scroll event.
 */
package app.drawer.folder;

import androidx.recyclerview.widget.RecyclerView;

import projekt.launcher.views.qsb.AllAppsQsbLayout;

/**
 * Fades the search bar's shadow in as the app list scrolls away from its top.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {
    public final AllAppsQsbLayout qsb;

    public ScrollListener(AllAppsQsbLayout qsb) {
        this.qsb = qsb;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The absolute offset is passed, not dy, so the value depends only on position: back at
        // the top it is 0 whichever way the user scrolled.
        qsb.setShadowAlpha(recyclerView.computeVerticalScrollOffset());
    }
}
