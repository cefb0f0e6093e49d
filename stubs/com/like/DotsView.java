// Stand-in for the "LikeButton" library's DotsView (com.like, not served): a ring of dots that bursts
// outward and fades as its progress runs from 0 to 1.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

public class DotsView extends View {
    private static final int DOTS_COUNT = 8;

    public static final Property<DotsView, Float> DOTS_PROGRESS = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        @Override
        public Float get(DotsView view) {
            return view.getCurrentProgress();
        }

        @Override
        public void set(DotsView view, Float value) {
            view.setCurrentProgress(value);
        }
    };

    private final Paint[] paints = {new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};
    private float currentProgress;

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Dots alternate between the two colours. */
    public void setColors(int primaryColor, int secondaryColor) {
        paints[0].setColor(primaryColor);
        paints[1].setColor(secondaryColor);
        invalidate();
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentProgress <= 0 || currentProgress >= 1) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float maxDotRadius = Math.min(getWidth(), getHeight()) / 16f;
        // The ring grows to the view's edge while the dots shrink and fade.
        float ringRadius = (Math.min(centerX, centerY) - maxDotRadius) * currentProgress;
        float dotRadius = maxDotRadius * (1 - currentProgress);
        int alpha = (int) (255 * (1 - currentProgress));
        // This stub draws a single ring of eight dots alternating two paints; the library's
        // DotsView draws an outer and an inner ring of seven dots each, cycling through four
        // colours.
        for (int i = 0; i < DOTS_COUNT; i++) {
            Paint paint = paints[i % 2];
            paint.setAlpha(alpha);
            double angle = 2 * Math.PI * i / DOTS_COUNT;
            canvas.drawCircle(centerX + (float) (ringRadius * Math.cos(angle)),
                    centerY + (float) (ringRadius * Math.sin(angle)), dotRadius, paint);
        }
    }
}
