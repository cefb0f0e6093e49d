package singles420.entrision.com.singles420.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A two-option radio group. State 0 is no answer, 1 the first option, 2 the second; getState
 * answers the checked option's text ("" for none), the string a profile stores.
 */
public class RadioButtonGroup extends RadioGroup {

    public RadioButtonGroup(Context context) {
        super(context);
    }

    public RadioButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        if (state == 0) {
            clearCheck();
        } else {
            check(getChildAt(state - 1).getId());
        }
    }

    public String getState() {
        RadioButton checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? "" : checked.getText().toString();
    }
}
