package app.drawable;

import android.graphics.drawable.Drawable;

import engine.ResourceHolder;

public abstract class DrawableResource<T extends Drawable> implements ResourceHolder<T> {

    protected final T drawable;

    public DrawableResource(T drawable) {
        if (drawable == null) {
            throw new NullPointerException("Drawable must not be null!");
        }
        this.drawable = drawable;
    }

    @Override
    public final T get() {
        // Each call builds a new Drawable from the constant state, so callers can change their
        // copy independently.
        return (T) drawable.getConstantState().newDrawable();
    }
}
