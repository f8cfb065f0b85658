/*
 * An abstract adapter from android.util.Property's boxed Float get and set to primitive getValue
 * and setValue, so subclasses implement only the float versions.
 */
package app.drawer.folder;

import android.util.Property;

/**
 * Animatable properties of views.
 */
public class ViewAnimation {
    /** A float property of an Object target (a View), usable with ObjectAnimator. */
    public abstract static class ViewProperty extends Property<Object, Float> {
        public ViewProperty(String name, Class<Float> type) {
            super(Float.class, name);
        }

        public abstract float getValue(Object target);

        public abstract void setValue(Object target, float value);

        @Override
        public Float get(Object target) {
            // Boxes the float the subclass returns.
            return getValue(target);
        }

        @Override
        public void set(Object target, Float value) {
            // Unboxes the value, so a null Float throws NullPointerException.
            setValue(target, value);
        }
    }
}
