/*
 * Immutable value holder for a crop: the source and target rectangles, a scale factor and a
 * rotation, all fixed at construction.
 */
package app.image;

import android.graphics.RectF;

public class CropParams {
    private RectF sourceRect;
    private RectF targetRect;
    private float scale;
    private float rotation;

    public CropParams(RectF sourceRect, RectF targetRect, float scale, float rotation) {
        // The rectangles are stored by reference, so later changes to the passed RectF objects
        // show through the getters.
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.scale = scale;
        this.rotation = rotation;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    public float getRotation() {
        return rotation;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public float getScale() {
        return scale;
    }
}
