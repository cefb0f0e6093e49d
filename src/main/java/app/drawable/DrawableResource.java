/*
 * Base Glide resource wrapping a non-null drawable. Each get call hands out a new drawable made
 * from the wrapped one's constant state.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

public abstract class DrawableResource<T extends Drawable> implements Resource<T> {

    protected final T drawable;

    public DrawableResource(T drawable) {
        if (drawable == null) {
            throw new NullPointerException("Drawable must not be null!");
        }
        this.drawable = drawable;
    }

    @Override
    public final T get() {
        // Callers get a separate Drawable instance, so changing one returned drawable leaves the
        // stored one alone.
        return (T) drawable.getConstantState().newDrawable();
    }
}
