/*
 * Routes a two-finger double tap to the home action chosen in preferences, passing the touch point
 * along.
 */
package app.drawer.folder;

import android.graphics.PointF;

import com.android.launcher3.Launcher;

public class DoubleTapGestureHandler extends DoubleTapDetector {

  public final LauncherHandlers launcherHolder;

  public DoubleTapGestureHandler(LauncherHandlers launcherHolder) {
    super();
    this.launcherHolder = launcherHolder;
  }

  @Override public void handleTwoFingerDoubleTap(PointF touchPoint) {
    // The launcher is read from the shared holder on every tap rather than cached, so the holder's
    // current launcher is always the one used.
    final Launcher launcher = this.launcherHolder.launcher;
    HomeActions.performHomeAction(launcher, "pref_two_finger_double_tap_action",
        "", "pref_two_finger_double_tap_package", false, touchPoint);
  }
}
