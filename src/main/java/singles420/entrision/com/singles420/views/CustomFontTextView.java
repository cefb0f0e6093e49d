package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.FontLoader;

import app.prefs.ResourceIds;

public class CustomFontTextView	extends AppCompatTextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    // The font name is read from index 0 before recycling. A missing attribute yields null,
	    // which is passed to FontLoader as is.
	    TypedArray a = context.obtainStyledAttributes(
				attrs,
				ResourceIds.customFontTextViewAttrs,
				0, 0);

        String fontName;

	    try {
	        fontName = a.getString(0);
	    } finally {
	        a.recycle();
	    }

	    this.setTypeface(FontLoader.loadTypeface(context, fontName));
	    
	}

}
