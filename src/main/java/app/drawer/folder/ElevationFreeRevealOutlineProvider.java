/*
 * Builds a rounded-rect reveal outline that animates radius and bounds like its parent but asks
 * for the view's elevation to be removed while the reveal runs.
 */
package app.drawer.folder;

import android.graphics.Rect;

import com.android.launcher3.anim.RoundedRectRevealOutlineProvider;

public class ElevationFreeRevealOutlineProvider extends RoundedRectRevealOutlineProvider {

  /**
   * The owner transition is accepted but neither stored nor passed to the parent.
   */
  public ElevationFreeRevealOutlineProvider(final RevealAnimator.Transition owner,
      final float startRadius, final float endRadius,
      final Rect startRect, final Rect endRect) {
    super(startRadius, endRadius, startRect, endRect);
  }

  @Override public boolean shouldRemoveElevationDuringAnimation() {
    return true;
  }
}
