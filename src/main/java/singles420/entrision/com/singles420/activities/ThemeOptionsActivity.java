/*
 * A theme picker whose four radio buttons map to AppCompatDelegate night modes. onCreate checks
 * the button for the mode stored in UserPrefs. Clicking a button applies that mode at once and
 * stores it through applyTheme, and going back uses a slide-right transition.
 */
package singles420.entrision.com.singles420.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.ActivityTransitions;

import app.prefs.UserPrefs;

import singles420.entrision.com.singles420.R;

public class ThemeOptionsActivity extends BaseActivity {

    public void applyTheme (int themeConstant) {
        // Changing the process-wide default night mode can recreate running AppCompat activities.
        // The value is then stored through resetTheme.
        AppCompatDelegate.setDefaultNightMode(themeConstant);
        UserPrefs prefs = new UserPrefs();
        prefs.resetTheme(this, themeConstant);
    }

    public void backButtonPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right animation is applied after the activity has been finished.
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_options);

        UserPrefs prefs = new UserPrefs();

        int themeConstant = prefs.getTheme(this);
        // A stored value outside these four modes leaves no button checked.
        switch (themeConstant) {
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                ((RadioButton)findViewById(R.id.radio_follow_system)).setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                ((RadioButton)findViewById(R.id.radio_light_theme)).setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                ((RadioButton)findViewById(R.id.radio_dark_theme)).setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                ((RadioButton)findViewById(R.id.radio_auto_battery)).setChecked(true);
                break;
        }

        ActivityTransitions.applyIntentTransition(getIntent(), this);
    }

    public void onRadioButtonClicked(View view) {
        // The layout's radio click handler. The mode is applied only when the clicked button ends
        // up checked, and ids outside the switch are ignored.
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.radio_follow_system:
                if (checked) {
                    applyTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;
            case R.id.radio_light_theme:
                if (checked) {
                    applyTheme(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case R.id.radio_dark_theme:
                if (checked) {
                    applyTheme(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
            case R.id.radio_auto_battery:
                if (checked) {
                    applyTheme(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
        }
    }
}
