// Stand-in for the Nexus launcher's PredictionsFloatingHeader: the drawer header holding the
// prediction row.
package com.google.android.apps.nexuslauncher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PredictionsFloatingHeader extends FrameLayout {
    public boolean searchActive;
    public PredictionRowView predictionRowView;

    public PredictionsFloatingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        predictionRowView = new PredictionRowView(context, null);
        addView(predictionRowView);
        predictionRowView.updateVisibility();
    }

    public void updateLayout() {
        requestLayout();
    }
}
