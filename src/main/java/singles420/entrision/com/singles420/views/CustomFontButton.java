/*
 * Button that takes its typeface from the fontName attribute through FontLoader and dims itself
 * when disabled.
 */
package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.core.FontLoader;

import singles420.entrision.com.singles420.R;

public class CustomFontButton	extends AppCompatButton {

	public CustomFontButton(Context context, AttributeSet attrs) {
	    super(context, attrs);

	    // The font name is read before the array is recycled. It is null when the attribute is
	    // unset.
	    TypedArray a = context.obtainStyledAttributes(
				attrs,
				R.styleable.CustomFontButton,
				0, 0);

        String fontName;

	    try {
	        fontName = a.getString(R.styleable.CustomFontButton_fontName);
	    } finally {
	        a.recycle();
	    }

	    this.setTypeface(FontLoader.loadTypeface(context, fontName));

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Alpha follows the enabled state: 1.0 when enabled and 0.3 when disabled. Any alpha set
		// elsewhere is overwritten on the next setEnabled call.
		if (enabled) {
			this.setAlpha(1.0f);
		}
		else {
			this.setAlpha(0.3f);
		}
	}

}
