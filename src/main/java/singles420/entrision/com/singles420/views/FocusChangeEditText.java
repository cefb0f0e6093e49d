/*
 * EditText that hides the soft keyboard through KeyboardUtils whenever it loses focus. The
 * constructor installs this focus listener, so a later setOnFocusChangeListener call replaces the
 * behaviour.
 */
package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.KeyboardUtils;

public class FocusChangeEditText	extends AppCompatEditText {

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (!hasFocus) {

    			KeyboardUtils.hideKeyboard(v);

    		}

		}

	};

	public FocusChangeEditText(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    setOnFocusChangeListener(focusListener);
	    
	}

}
