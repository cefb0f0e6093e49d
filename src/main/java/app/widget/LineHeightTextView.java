/*
 * Text view that takes its line height from a text appearance. This happens only when the theme's
 * textLineHeightEnabled resolves true, which is the default. At construction, the line height from
 * the view's textAppearance is applied only if the view's own attributes set none. Each later
 * setTextAppearance call applies the new appearance's line height without that check. The
 * constructor wraps the context in a theme overlay before anything reads the theme.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import material.Attr;
import material.Styleable;
import resource.AttributeHelper;
import resource.ResourceHelper;
import theme.ThemeOverlayWrapper;

public class LineHeightTextView extends AppCompatTextView
{
    public LineHeightTextView(Context context, AttributeSet attrs) {
        // Uses the platform textViewStyle as the default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void applyLineHeight(Resources.Theme theme, int themeTextAppearanceId) {
        // Reads the lineHeight attribute, then its fallback, from the appearance style;
        // setLineHeight runs only if one of them gives a size of 0 or more.
        TypedArray a = theme.obtainStyledAttributes(themeTextAppearanceId, Styleable.textAppearance);
        int lineHeight = readFirstLineHeight(
                this.getContext(), a, Styleable.textAppearanceLineHeight, Styleable.textAppearanceLineHeightFallback
        );
        // The typed array is recycled before the result is used, so no attribute read may come
        // after this.
        a.recycle();
        if (lineHeight >= 0) {
            this.setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(final Context context) {
        return AttributeHelper.resolveBoolean(context, Attr.textLineHeightEnabled, true);
    }

    private static int getLineHeightAttr(
            final Resources.Theme theme, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes
    ) {
        final TypedArray a = theme.obtainStyledAttributes(attrs, Styleable.textView, defStyleAttr, defStyleRes);
        // Returns the textAppearance resource id, not a height; -1 means the view names no
        // appearance.
        final int appearanceId = a.getResourceId(Styleable.textViewTextAppearance, -1);
        a.recycle();

        return appearanceId;
    }

    private void applyStyledLineHeight(final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        final Context context = this.getContext();

        if (isLineHeightEnabled(context)) {
            final Resources.Theme theme = context.getTheme();
            // A line height set on the view itself wins, so the appearance's value is skipped.
            if (!hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
                final int appearanceId = getLineHeightAttr(theme, attrs, defStyleAttr, defStyleRes);
                if (appearanceId != -1) {
                    applyLineHeight(theme, appearanceId);
                }
            }
        }
    }

    // Returns the first attribute that resolves to a non-negative size, or -1.
    private static int readFirstLineHeight(final Context context, final TypedArray a, final int... attrs) {
        int i = 0;
        int height = -1;
        // Stops at the first size of 0 or more. For example, with the first attribute unset and
        // the fallback at 24 px, the loop reads -1, then 24, and returns 24; an empty list returns
        // -1.
        while(i < attrs.length && height < 0) {
            height = ResourceHelper.getDimensionPixelSize(context, a, attrs[i], -1);
            i++;
        }
        return height;
    }

    private static boolean hasLineHeightAttr(
            final Context context, final Resources.Theme theme, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes
    ) {
        final TypedArray a = theme.obtainStyledAttributes(attrs, Styleable.textView, defStyleAttr, defStyleRes);
        final int height = readFirstLineHeight(context, a, Styleable.textViewLineHeight, Styleable.textViewLineHeightFallback);
        a.recycle();

        // Any found height, including 0, counts as explicitly set.
        return height != -1;
    }

    @Override
    public void setTextAppearance(final Context context, final int resid) {
        // The appearance is applied by super first, then its line height is laid over it.
        super.setTextAppearance(context, resid);
        if (isLineHeightEnabled(context)) {
            applyLineHeight(context.getTheme(), resid);
        }
    }

    public LineHeightTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // super keeps the wrapped context, so getContext in applyStyledLineHeight resolves
        // attributes against the overlay theme.
        super(ThemeOverlayWrapper.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyStyledLineHeight(attrs, defStyleAttr, 0);
    }
}
