package app.drawer.folder;

import android.view.View;

/**
 * A Property wrapper around the <code>rotation</code> functionality handled by the
 * {@link View#setRotation(float)} and {@link View#getRotation()} methods.
 */
public final class RotationProperty extends ViewAnimation.ViewProperty {
    public RotationProperty(String name) {
        super(name, null);
    }

    @Override
    public float getValue(Object v) {
        // The target is cast to View, so any other object throws ClassCastException. Values are in
        // degrees.
        return ((View) v).getRotation();
    }

    @Override
    public void setValue(Object v, float rotation) {
        ((View) v).setRotation(rotation);
    }
}
