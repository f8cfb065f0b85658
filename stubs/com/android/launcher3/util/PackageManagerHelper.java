// Stand-in for Launcher3's PackageManagerHelper: the market search intent.
package com.android.launcher3.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageManagerHelper {
    public static Intent getMarketSearchIntent(Context context, String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search").buildUpon()
                .appendQueryParameter("c", "apps").appendQueryParameter("q", query).build())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
