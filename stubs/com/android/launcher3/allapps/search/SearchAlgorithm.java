// Stand-in for Launcher3's SearchAlgorithm: finds the apps matching a drawer search query.
package com.android.launcher3.allapps.search;

/**
 * Declares no cancel method here, unlike Launcher3's SearchAlgorithm, which also has
 * cancel(boolean) to stop a running search.
 */
public interface SearchAlgorithm {
    /** Reports the matches of query to callback (onSearchResult). */
    void doSearch(String query, AllAppsSearchBarController.Callbacks callback);
}
