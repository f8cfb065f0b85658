/*
 * On every frame, copies the animator's animated fraction into the shared controller state, so the
 * state tracks the running animation's progress.
 */
package app.drawer.folder;

import android.animation.ValueAnimator;

public class FractionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final AnimationController.State target;

  public FractionUpdateListener(AnimationController.State target) {
    this.target = target;
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    target.fraction = animation.getAnimatedFraction();
  }
}
