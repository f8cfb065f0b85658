// Stand-in for Launcher3's AllAppsContainerView: the all-apps drawer, holding the app grid
// (AllAppsRecyclerView) and the search bar (a SearchUiManager).
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;

/**
 * Finds the grid and search bar by type among its children; unlike Launcher3, it has one grid, so
 * getActiveRecyclerView always returns it, with no personal or work tabs to choose between.
 */
public class AllAppsContainerView extends FrameLayout {
    private final AllAppsStore mAllAppsStore = new AllAppsStore();
    private final AlphabeticalAppsList mApps = new AlphabeticalAppsList(mAllAppsStore);
    private AllAppsRecyclerView mRecyclerView;
    private SearchUiManager mSearchUiManager;
    private View mFloatingHeader;
    private String mLastSearchQuery;
    DrawerTabs mTabs;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AllAppsRecyclerView) mRecyclerView = (AllAppsRecyclerView) child;
            if (child instanceof SearchUiManager) mSearchUiManager = (SearchUiManager) child;
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                LauncherAppState.getIDP(getContext()).numColumns));
        mRecyclerView.setAdapter(new AllAppsGridAdapter(Launcher.getLauncher(getContext()), mApps));
        mAllAppsStore.mUpdateListeners.add(mRecyclerView::onSearchResultsChanged);
        if (mSearchUiManager != null) mSearchUiManager.initialize(this);
        mTabs = new DrawerTabs(this);
    }

    /** Opening the drawer shows the drawer tabs as stored now. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && mTabs != null) mTabs.update();
    }

    public AllAppsStore getAppsStore() {
        return mAllAppsStore;
    }

    public AlphabeticalAppsList getApps() {
        return mApps;
    }

    public AllAppsRecyclerView getActiveRecyclerView() {
        return mRecyclerView;
    }

    public SearchUiManager getSearchUiManager() {
        return mSearchUiManager;
    }

    /** The predictions header above the list (none in this drawer). */
    public View getFloatingHeaderView() {
        return mFloatingHeader;
    }

    public void setLastSearchQuery(String query) {
        mLastSearchQuery = query;
    }

    public void onClearSearchResult() {
        mLastSearchQuery = null;
        mRecyclerView.scrollToPosition(0);
    }

    /** Back to the full list, scrolled to the top, with the search bar cleared. */
    public void reset() {
        if (mSearchUiManager != null) mSearchUiManager.resetSearch();
        mApps.setOrderedFilter(null);
        mRecyclerView.onSearchResultsChanged();
    }
}
