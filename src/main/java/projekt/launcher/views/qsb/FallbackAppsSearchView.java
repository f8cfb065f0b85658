/*
 * Text field that drives an AllAppsSearchBarController and applies its results to the drawer.
 * setup() must run before any callback, since the callbacks use qsbLayout, appsList, recyclerView
 * and appsView. A result sets an ordered filter on appsList, hides the bar shadow, refreshes the
 * recycler view and switches the floating header into search mode; clearing undoes these steps.
 * Submitting launches the first filtered app.
 */
package projekt.launcher.views.qsb;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.util.ComponentKey;
import com.google.android.apps.nexuslauncher.allapps.PredictionRowView;
import com.google.android.apps.nexuslauncher.allapps.PredictionsFloatingHeader;

import app.drawer.folder.SearchContext;

import java.util.ArrayList;

public class FallbackAppsSearchView extends ExtendedEditText implements AllAppsSearchBarController.Callbacks {

    public final AllAppsSearchBarController searchBarController;
    public AllAppsQsbLayout qsbLayout; // parent
    public AllAppsContainerView appsView;
    public AlphabeticalAppsList appsList;
    public AllAppsRecyclerView recyclerView;

    public FallbackAppsSearchView(Context context) {
        this(context, null);
    }

    public FallbackAppsSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallbackAppsSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        searchBarController = new AllAppsSearchBarController();
    }

    public void refreshResults() {
        // Called from AllAppsQsbLayout.onAppsUpdated() so an open query is re-run against the
        // changed app list.
        searchBarController.refreshSearchResult();
    }

    public void setup(AllAppsQsbLayout qsbLayout, AlphabeticalAppsList appsList, AllAppsRecyclerView rv) {
        this.qsbLayout = qsbLayout;
        this.appsList = appsList;
        // appsView is always taken from the launcher here, replacing any value a caller set before
        // setup().
        this.appsView = Launcher.getLauncher(getContext()).getAppsView();

        this.recyclerView = rv;
        searchBarController.initialize(new SearchContext(getContext()), this, Launcher.getLauncher(getContext()), this);
    }

    public final void updateHeaderVisibility(boolean visible) {
        PredictionsFloatingHeader header = (PredictionsFloatingHeader) appsView.getFloatingHeaderView();
        // Acts only on a real state change; the prediction row is updated only if its own flag
        // also differs, then the header re-lays out.
        if (header != null && visible != header.searchActive) {
            header.searchActive = visible;
            PredictionRowView predictionRowView = header.predictionRowView;
            if (visible != predictionRowView.searchActive) {
                predictionRowView.searchActive = visible;
                predictionRowView.updateVisibility();
            }
            header.updateLayout();
        }
    }

    @Override
    public void clearSearchResult() {
        // The rest runs only when setOrderedFilter(null) returns true, so clearing an already
        // cleared search triggers no refresh.
        if (appsList.setOrderedFilter(null)) {
            qsbLayout.setShadowAlpha(0);
            recyclerView.onSearchResultsChanged();
            updateHeaderVisibility(false);
            appsView.onClearSearchResult();
        }
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        // A null app list leaves the current results and header state unchanged.
        if (apps != null) {
            appsList.setOrderedFilter(apps);
            qsbLayout.setShadowAlpha(0);
            recyclerView.onSearchResultsChanged();
            updateHeaderVisibility(true);
            appsView.setLastSearchQuery(query);
        }
    }

    @Override
    public boolean onSubmitSearch() {
        // Launches the first filtered app when there is one; returns false otherwise so the caller
        // handles the submit.
        if (!appsList.hasNoFilteredResults()) {
            getContext().startActivity(appsList.mFilteredApps.get(0).intent);
            return true;
        }
        return false;
    }
}
