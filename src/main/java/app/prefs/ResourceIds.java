package app.prefs;

import singles420.entrision.com.singles420.R;

/**
 * The styleable arrays of the app's custom views (res/values/attrs.xml); the indices each view
 * reads are set by the attribute order there.
 */
public final class ResourceIds {
    public static final int[] actionButtonAttrs = R.styleable.ActionButton;
    public static final int[] customFontButtonAttrs = R.styleable.CustomFontButton;
    public static final int[] customFontTextViewAttrs = R.styleable.CustomFontTextView;
    public static final int[] customGenderButtonAttrs = R.styleable.CustomGenderButton;
    public static final int[] draggableViewAttrs = R.styleable.DraggableView;

    private ResourceIds() {
    }
}
