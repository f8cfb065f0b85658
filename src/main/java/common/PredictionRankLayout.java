/*
 * A plain FrameLayout that only carries a prediction rank, fixed when it is constructed, for code
 * that reads the launched view.
 */
package common;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds a launched search result's view together with its prediction rank (-1 = not predicted). */
public class PredictionRankLayout extends FrameLayout {

    public final int predictionRank;

    public PredictionRankLayout(Context context, int predictionRank) {
        super(context);
        this.predictionRank = predictionRank;
    }
}
