// Stand-in for Launcher3's SearchUiManager: the search bar of the all-apps drawer.
package com.android.launcher3.allapps;

import android.view.KeyEvent;

public interface SearchUiManager {
    void initialize(AllAppsContainerView containerView);

    void resetSearch();

    void preDispatchKeyEvent(KeyEvent event);

    void startSearching();

    void onSearchHidden();
}
