// Stand-in for Launcher3's PromiseAppInfo: an app that is still being installed.
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PromiseAppInfo extends ItemInfoWithIcon {
    public String packageName;

    public Intent getMarketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
