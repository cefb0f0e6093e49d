/*
 * Computes indicator geometry from an IndicatorConfig: measured sizes, touch hit-testing and
 * scroll targets. Items sit along one main axis set by the orientation. measureWidth and
 * measureHeight choose between the main-axis offset from getItemOffset and the cross-axis span
 * from getItemSpan, then add padding. findTouchedIndex swaps coordinates for vertical layouts so
 * findIndexAt can always treat x as the main axis. getScrollTarget can write back to the config by
 * changing its selected position.
 */
package layout;

import android.util.Pair;

import animation.IndicatorStyle;
import indicator.IndicatorConfig;
import indicator.Orientation;

/**
 * Utility class for indicator measurement and layout calculations.
 */
public class IndicatorMath {

    /**
     * Horizontal indicators are measured by width and vertical ones by height, so the result is
     * always along the main axis up to position.
     */
    public static int measureSize(IndicatorConfig config, int position) {
        if (config == null) return 0;
        return config.getOrientation() == Orientation.HORIZONTAL
                ? measureWidth(config, position)
                : measureHeight(config, position);
    }

    /**
     * Slot i spans p to p + 2*radius + stroke/2 + gap, with both ends inclusive, so a point on a
     * shared edge goes to the earlier slot. With radius 6, stroke 2 and padding 8, slot 0 is 0..17
     * and slot 1 is 17..38; -1 means no slot holds the point.
     */
    private static int findIndexAt(IndicatorConfig config, float x, float y) {
        IndicatorConfig c = config;
        int count = c.getCount();
        int pw = c.getRadius();
        int px = c.getStroke();
        int s = c.getPadding();

        // After the swap in findTouchedIndex, y runs across the strip, so its bound is the height
        // for horizontal layouts and the width for vertical ones.
        int containerHeight = c.getOrientation() == Orientation.HORIZONTAL ? c.getHeight() : c.getWidth();

        int p = 0;
        for (int i = 0; i < count; i++) {
            // The first item only gets half of the padding
            int gap = i > 0 ? s : s / 2;
            int e = p + pw * 2 + (px / 2) + gap;
            boolean xInRange = x >= p && x <= e;
            boolean yInRange = y >= 0 && y <= containerHeight;
            if (xInRange && yInRange) {
                return i;
            }
            p = e;
        }
        return -1;
    }

    /**
     * Each item adds radius + stroke/2 before its centre and radius + padding + stroke/2 after it,
     * so with radius 6, stroke 2 and padding 8 the centres are 7, 29 and 51. An index outside
     * 0..count-1 runs the loop to the end and returns the full length, 66 for three items with a
     * trailing padding, and only that case adds two radii for DROP.
     */
    private static int getItemOffset(IndicatorConfig config, int itemIndex) {
        int count = config.getCount();
        int pw = config.getRadius();
        int px = config.getStroke();
        int s = config.getPadding();

        int p = 0;
        for (int i = 0; i < count; i++) {
            p += pw + px / 2;
            int e = p;
            if (itemIndex == i) return e;
            p += pw + s + px / 2;
        }

        if (config.getStyle() == IndicatorStyle.DROP) {
            p += pw * 2;
        }

        return p;
    }

    public static int findTouchedIndex(IndicatorConfig config, float x, float y) {
        if (config == null) return -1;
        if (config.getOrientation() != Orientation.HORIZONTAL) {
            float t = x; x = y; y = t;
        }
        return findIndexAt(config, x, y);
    }

    /**
     * RTL mirrors the index first (count 5: 1 becomes 3), then it is clamped to 0..count-1. In LTR
     * the selection moves when the index is past current or at least two below it; in RTL the two
     * tests together hold for every index. With count 5, current 2 and offset 0.4, index 3 selects
     * 3 and returns (4, 0.4), and index 1 keeps 2 selected and returns (1, 0.6).
     */
    public static Pair<Integer, Float> getScrollTarget(IndicatorConfig config, int index, float offset, boolean isRTL) {
        int count = config.getCount();
        int current = config.getSelectedPosition();

        if (isRTL) index = count - 1 - index;

        if (index < 0) index = 0;
        else if (index > count - 1) index = count - 1;

        int selected = current;
        if (index > current || (isRTL ? index - 1 < current : index + 1 < current)) {
            config.setSelectedPosition(index);
            selected = index;
        }

        float progress;
        if (selected == index && offset != 0f) {
            progress = offset;
            index = isRTL ? index - 1 : index + 1;
        } else {
            progress = 1f - offset;
        }

        float clamped = progress > 1f ? 1f : (progress < 0f ? 0f : progress);

        return new Pair<>(index, clamped);
    }

    /**
     * Cross-axis thickness: a dot's diameter plus its stroke; DROP triples the radius to make room
     * for its shape.
     */
    private static int getItemSpan(IndicatorConfig config) {
        int pw = config.getRadius();
        if (config.getStyle() == IndicatorStyle.DROP) return pw * 3;
        return pw * 2 + config.getStroke();
    }

    /**
     * Horizontal layouts use the main-axis offset to position, and vertical ones the cross-axis
     * span; both add the horizontal padding. A position of -1 gives the full strip length.
     */
    public static int measureWidth(IndicatorConfig config, int position) {
        if (config == null) return 0;
        int d = config.getOrientation() == Orientation.HORIZONTAL
                ? getItemOffset(config, position)
                : getItemSpan(config);
        return d + config.getHorizontalPadding();
    }

    /**
     * Mirrors measureWidth with the axes exchanged, adding the vertical padding instead.
     */
    public static int measureHeight(IndicatorConfig config, int position) {
        if (config == null) return 0;
        int d = config.getOrientation() == Orientation.HORIZONTAL
                ? getItemSpan(config)
                : getItemOffset(config, position);
        return d + config.getVerticalPadding();
    }
}
