/*
 * A DoubleTapGestureHandler tied to one GestureHandler, which it keeps in a field as well as
 * passing it to the super constructor; each detected tap point is forwarded to
 * handleTwoFingerDoubleTap.
 */
package app.drawer.folder;

import android.graphics.PointF;

/**
 * The launcher's two-finger double-tap detector: a detected double tap runs the configured action.
 */
public class LauncherDoubleTapDetector extends DoubleTapGestureHandler {
    public final GestureHandler gestureHandler;

    public LauncherDoubleTapDetector(GestureHandler gestureHandler) {
        super(gestureHandler);
        this.gestureHandler = gestureHandler;
    }

    public void onDoubleTap(PointF point) {
        handleTwoFingerDoubleTap(point);
    }
}
