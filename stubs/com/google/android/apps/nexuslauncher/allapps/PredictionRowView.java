// Stand-in for the Nexus launcher's PredictionRowView: the row of predicted apps above the drawer
// list, hidden while a search runs.
package com.google.android.apps.nexuslauncher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PredictionRowView extends LinearLayout {
    public boolean searchActive;

    public PredictionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateVisibility() {
        setVisibility(searchActive || getChildCount() == 0 ? GONE : VISIBLE);
    }
}
