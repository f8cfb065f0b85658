// Stand-in for the Nexus launcher's search-bar tap handler: hands a search-bar tap to the app that
// can take its intent.
package com.android.launcher3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class TapHandler {
    private final Context mContext;

    public TapHandler(Context context) {
        mContext = context;
    }

    /** Starts intent if some app resolves it; false lets the caller fall back to its own search. */
    public boolean handle(Intent intent, boolean isHotseat) {
        if (intent == null || intent.resolveActivity(mContext.getPackageManager()) == null) return false;
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
