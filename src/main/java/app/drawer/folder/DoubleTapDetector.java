/*
 * Detects a two-finger double tap in the events fed to onTouchEvent and, unless all apps is
 * showing, posts onDoubleTap with a copy of the gesture handler's last touch point. Between events
 * it keeps when the sequence began, whether a first finger-up has been seen, and how often a
 * finger lifted while exactly two were down.
 */
package app.drawer.folder;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.LauncherState;

public abstract class DoubleTapDetector {
    public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout() + 100;

    public long lastTapTime;

    public boolean tapPending;
    public byte tapCount;

    public abstract void handleTwoFingerDoubleTap(PointF touchPoint);

    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (!tapPending) {
                    tapPending = true;
                } else if (tapCount == 2 && event.getEventTime() - lastTapTime < DOUBLE_TAP_TIMEOUT) {
                    // Two-finger double tap: handle it at the last touch point unless all apps is shown
                    LauncherDoubleTapDetector detector = (LauncherDoubleTapDetector) this;
                    if (!detector.gestureHandler.launcher.isInState(LauncherState.ALL_APPS)) {
                        PointF touchPoint = detector.gestureHandler.touchPoint;
                        PointF point = new PointF(touchPoint.x, touchPoint.y);
                        GestureHandler.getTarget(detector.gestureHandler).post(() -> detector.onDoubleTap(point));
                    }
                    lastTapTime = 0;
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only a lift while exactly two pointers are down counts; any other count cancels
                // the sequence by zeroing lastTapTime.
                if (event.getPointerCount() == 2) {
                    tapCount++;
                } else {
                    lastTapTime = 0;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Within the window the first down's time is kept, so the second tap is timed from
                // the start of the first.
                if (lastTapTime == 0 || event.getEventTime() - lastTapTime > DOUBLE_TAP_TIMEOUT) {
                    lastTapTime = event.getDownTime();
                    tapPending = false;
                    tapCount = 0;
                }
                break;
        }
        return false;
    }
}
