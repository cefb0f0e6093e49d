package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.FontLoader;

import singles420.entrision.com.singles420.R;

public class CustomFontTextView	extends AppCompatTextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    // The font name is read before recycling. A missing attribute yields null, which is passed
	    // to FontLoader as is.
	    TypedArray a = context.obtainStyledAttributes(
				attrs,
				R.styleable.CustomFontTextView,
				0, 0);

        String fontName;

	    try {
	        fontName = a.getString(R.styleable.CustomFontTextView_fontName);
	    } finally {
	        a.recycle();
	    }

	    this.setTypeface(FontLoader.loadTypeface(context, fontName));
	    
	}

}
