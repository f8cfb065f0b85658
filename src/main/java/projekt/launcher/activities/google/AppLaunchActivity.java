/*
 * Handles a launch request from app search and always finishes without showing UI. With no data
 * URI it opens a market search for the "query" extra, if that is non-empty. With a URI it resolves
 * the component and user via AppSearchProvider, launches the app, and records the prediction rank.
 */
package projekt.launcher.activities.google;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageManagerHelper;

import common.PredictionRankLayout;
import common.LaunchTarget;

import projekt.launcher.R;
import projekt.launcher.providers.google.search.AppSearchProvider;

public class AppLaunchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceProfile = LauncherAppState.getIDP(this)
                .getDeviceProfile(this);
        Uri uri = getIntent().getData();

        if (uri == null) {
            String query = getIntent().getStringExtra("query");
            if (!TextUtils.isEmpty(query)) {
                startActivity(PackageManagerHelper.getMarketSearchIntent(this, query));
            }
        } else {
            try {
                ComponentKey key = AppSearchProvider.toComponentKey(uri, this);
                LaunchTarget target = new LaunchTarget(key);

                // In safe mode only system apps may be launched; others get a toast and nothing
                // starts.
                if (getPackageManager().isSafeMode() &&
                        !Utilities.isSystemApp(this, target.intent)) {
                    Toast.makeText(this, R.string.safemode_shortcut_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Apps of the current user start directly. Apps of another profile go through
                    // startActivityForProfile with the intent's source bounds.
                    if (key.user.equals(android.os.Process.myUserHandle())) {
                        startActivity(target.intent);
                    } else {
                        LauncherAppsCompat.getInstance(this).startActivityForProfile(key.componentName,
                                key.user, getIntent().getSourceBounds(), null);
                    }

                    View targetView = new View(this);
                    targetView.setTag(target);
                    // Example: "?predictionRank=3" gives rank 3, and a missing or empty parameter
                    // gives -1. A non-numeric value throws after the app has already been started
                    // and lands in the catch below.
                    String rank = uri.getQueryParameter("predictionRank");
                    PredictionRankLayout rankLayout =
                            new PredictionRankLayout(this,
                                    TextUtils.isEmpty(rank) ? -1 : Integer.parseInt(rank));
                    rankLayout.addView(targetView);

                }
            } catch (Exception e) {
                // Any failure while resolving, launching or ranking shows this toast, and finish
                // below still runs.
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }

        finish();
    }
}
