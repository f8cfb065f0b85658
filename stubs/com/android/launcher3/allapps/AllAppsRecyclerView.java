// Stand-in for Launcher3's AllAppsRecyclerView: the drawer's app grid.
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AllAppsRecyclerView extends RecyclerView {
    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSearchResultsChanged() {
        // Here the adapter is refreshed directly; Launcher3 leaves that to its app list.
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        scrollToPosition(0);
    }
}
