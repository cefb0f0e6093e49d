/*
 * Reads styled attributes, preferring values loaded through ResourceLoader by resource ID and
 * falling back to the array's own getters when no ID is set or the loader returns null. It also
 * resolves dimensions given as theme attributes, wraps font resources in ThemeWrapper and tests
 * the configuration's font scale.
 */
package resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import compat.ResourceLoader;

public class ResourceHelper {
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            // getResourceId returns the default 0 when the attribute is not a resource reference,
            // and that case goes straight to the array's own lookup.
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceLoader.getColorStateList(context, resourceId);
                // A null from ResourceLoader falls back to the array's lookup of the same index.
                return colorStateList != null ? colorStateList : typedArray.getColorStateList(i);
            }
        }
        return typedArray.getColorStateList(i);
    }

    public static ColorStateList getColorStateListFromTint(Context context, TintTypedArray tintTypedArray, int i) {
        if (tintTypedArray.hasValue(i)) {
            int resourceId = tintTypedArray.n(i, 0);
            // A nonzero value is used as a resource ID for ResourceLoader; zero, or a null from
            // the loader, ends in the array's own color lookup.
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceLoader.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return tintTypedArray.getColorStateList(i);
    }

    public static int getDimensionPixelSize(Context context, TypedArray attrs, int attr, int defValue) {
        TypedValue tv = new TypedValue();
        boolean success = attrs.getValue(attr, tv);

        // Theme attribute: resolve it against the current theme
        if (success && tv.type == TypedValue.TYPE_ATTRIBUTE) {
            // tv.data holds the referenced attribute's ID, so a one-entry styled array is read at
            // index 0 and recycled right after.
            TypedArray themed = context.getTheme().obtainStyledAttributes(new int[] {tv.data});
            int dimension = themed.getDimensionPixelSize(0, defValue);
            themed.recycle();
            return dimension;
        }
        // Plain dimensions, and attributes with no value, are read directly with defValue as the
        // fallback.
        return attrs.getDimensionPixelSize(attr, defValue);
    }

    public static Drawable getDrawableFromAttr(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                Drawable drawable = ResourceLoader.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(i);
    }

    /**
     * Returns i when the array has a value there, and otherwise the fallback i2.
     */
    static int getIndexOrDefault(TypedArray typedArray, int i, int i2) {
        return !typedArray.hasValue(i) ? i2 : i;
    }

    /**
     * Returns null when the attribute is unset or is not a resource reference.
     */
    public static ThemeWrapper getFont(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return new ThemeWrapper(context, resourceId);
            }
        }
        return null;
    }

    /**
     * Large means a font scale of at least 1.3 and extra large at least 2.0, so an extra-large
     * scale also counts as large.
     */
    public static boolean isFontScaleLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isFontScaleExtraLarge(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2f;
    }
}
