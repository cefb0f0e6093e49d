/*
 * Lets the user edit their match preferences: their own gender, which relating group they seek, an
 * age range and a maximum distance. On create, the buttons and sliders are filled from the "PREFS"
 * SharedPreferences first, then overwritten by the server's "preferences" record when that request
 * succeeds. The click handlers call setGender or setRelating, which store the choice and update
 * the button highlights. Saving happens only when leaving through back. savePreferences reads the
 * current button and slider states, sends them through SinglesApi, and writes them locally only
 * after the server reports success. Locally, choices are kept as numeric codes (gender 1 or 2,
 * relating 0, 1 or 2), while the server receives strings.
 */
package singles420.entrision.com.singles420;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ActivityTransitions;
import app.prefs.UserPrefs;

import io.apptik.widget.MultiSlider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import singles420.entrision.com.singles420.activities.BaseActivity;
import singles420.entrision.com.singles420.views.CustomGenderButton;
import singles420.entrision.com.singles420.views.LoadingDialog;

public class DiscoverySettingsActivity extends BaseActivity {

    /**
     * The selected state of these five buttons is what savePreferences reads; the gender and
     * relating fields are not consulted when saving.
     */
    private CustomGenderButton maleButton;
    private CustomGenderButton femaleButton;
    private CustomGenderButton seekingStraightButton;
    private CustomGenderButton seekingTransButton;
    private CustomGenderButton seekingGayButton;

    MultiSlider ageSlider;
    MultiSlider distanceSlider;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    TextView ageText;
    TextView distanceText;

    /**
     * Set by the setters and by the server response in onCreate, but savePreferences reads the
     * controls rather than these fields.
     */
    String gender;
    String relating;
    int ageMax;
    int ageMin;
    int distanceMax;

    /**
     * Rounds a distance down to a step that grows with size: step 1 up to 5, step 5 from 6 to 50,
     * step 10 above 50. The rounding comes from integer division; for example 137 becomes 130, 23
     * becomes 20 and 5 stays 5. A null argument would throw when unboxed.
     */
    private Integer snapDistance(Integer distance) {
        Integer multiplier = 1;

        if (distance > 50) {
            multiplier = 10;
        } else if (distance > 5) {
            multiplier = 5;
        }

        return (distance / multiplier) * multiplier;
    }

    /**
     * Any value other than "male" or "female" deselects both buttons; a null gender throws at
     * equals.
     */
    private void setGender(String gender) {
        this.gender = gender;
        this.maleButton.setSelected(gender.equals("male"));
        this.femaleButton.setSelected(this.gender.equals("female"));
    }

    /**
     * An empty string stands for straight, so it selects the straight button; any other unknown
     * value deselects all three.
     */
    private void setRelating(String relating) {
        this.relating = relating;
        this.seekingStraightButton.setSelected(relating.equals(""));
        this.seekingTransButton.setSelected(this.relating.equals("transgender"));
        this.seekingGayButton.setSelected(this.relating.equals("gay"));
    }

    private void savePreferences() {
        // Anything but a selected male button, including no selection at all, is sent as "female".
        String gender = this.maleButton.isSelected() ? "male" : "female";
        String relating = "";

        if (this.seekingTransButton.isSelected()) {
            relating = "transgender";
        } else if (seekingGayButton.isSelected()) {
            relating = "gay";
        }

        // These codes mirror the strings above for local storage; onCreate decodes the same codes,
        // for example 1 selects the male button and 2 the gender-gay button.
        final Integer genderCode = this.maleButton.isSelected() ? 1 : 2;
        Integer relatingCode = 0;

        if (this.seekingTransButton.isSelected()) {
            relatingCode = 1;
        } else if (seekingGayButton.isSelected()) {
            relatingCode = 2;
        }

        // Snapped the same way as the distance label, so the value sent and stored matches what
        // the user saw.
        final int distanceMax = snapDistance(distanceSlider.getThumb(0).getValue());
        final int ageMin = ageSlider.getThumb(0).getValue();
        final int ageMax = ageSlider.getThumb(1).getValue();

        // relatingCode is reassigned above, so a final copy is needed for use inside the anonymous
        // callback.
        final Integer savedRelatingCode = relatingCode;
        // The callback runs after onBackPressed has already begun leaving the screen, so the Toast
        // uses the application context.
        final Context appContext = this.getApplicationContext();

        SinglesApi.getInstance().updateRangePreference(gender, relating, distanceMax, ageMin, ageMax, new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // Local values change only on a successful response; after a failure, the store
                // keeps the old values and the Toast is the only signal. commit writes
                // synchronously.
                editor.putInt("gender", genderCode);
                editor.putInt("relating", savedRelatingCode);
                editor.putInt("distanceMax", distanceMax);
                editor.putInt("ageMax", ageMax);
                editor.putInt("ageMin", ageMin);
                editor.commit();
            }

            @Override
            public void onFailure(int statusCode, String responseBody, Throwable error) {
                Toast.makeText(appContext, "Unable to update your match preferences. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the on-screen back button through onBackPressed, so it saves as well.
     */
    public void backButtonPressed(View view) {
        this.onBackPressed();
    }

    public void genderFemaleButtonClicked(View view) {
        setGender("female");
    }

    public void genderMaleButtonClicked(View view) {
        setGender("male");
    }

    @Override
    public void onBackPressed() {
        // The request is asynchronous, so the screen closes without waiting for the result.
        savePreferences();
        super.onBackPressed();
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_settings);

        // savePreferences writes the same file and keys read below.
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = preferences.edit();

        ageText = findViewById(R.id.agePref);
        distanceText = findViewById(R.id.distancePref);

        maleButton = findViewById(R.id.gender_male_button);
        femaleButton = findViewById(R.id.gender_female_button);
        seekingStraightButton = findViewById(R.id.seeking_straight_button);
        seekingTransButton = findViewById(R.id.seeking_trans_button);
        seekingGayButton = findViewById(R.id.seeking_gay_button);

        ageSlider = findViewById(R.id.seekBar);
        distanceSlider = findViewById(R.id.distanceSeekBar);

        // Age is limited to 18–100 and distance to 1–1000; stored and fetched values are put onto
        // these sliders.
        ageSlider.setMin(18);
        ageSlider.setMax(100);

        distanceSlider.setMin(1);
        distanceSlider.setMax(1000);

        ageSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Both thumbs are read on every change, so the label stays correct whichever thumb
                // moved.
                int lowerAge = ageSlider.getThumb(0).getValue();
                int upperAge = ageSlider.getThumb(1).getValue();
                ageText.setText(lowerAge + " - " + upperAge);
            }
        });

        distanceSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Only the label shows the snapped value; the thumb keeps its raw position until
                // savePreferences snaps it.
                value = snapDistance(thumb.getValue());
                distanceText.setText(value + " miles");
            }
        });

        // The defaults cover a first run with nothing stored, giving the full slider ranges.
        int storedAgeMin = preferences.getInt("ageMin", 18);
        int storedAgeMax = preferences.getInt("ageMax", 100);
        ageSlider.getThumb(0).setValue(storedAgeMin);
        ageSlider.getThumb(1).setValue(storedAgeMax);

        distanceSlider.getThumb(0).setValue(preferences.getInt("distanceMax", 1000));

        // The default of 0 matches neither code, so no gender button is selected until one is
        // chosen or the server responds.
        Integer savedGender = preferences.getInt("gender", 0);
        this.maleButton.setSelected(savedGender == 1);
        this.femaleButton.setSelected(savedGender == 2);

        Integer savedRelating = preferences.getInt("relating", 0);
        this.seekingStraightButton.setSelected(savedRelating == 0);
        this.seekingTransButton.setSelected(savedRelating == 1);
        this.seekingGayButton.setSelected(savedRelating == 2);

        // Caps the label value at the slider maximum, so a stored 1500 shows as 1000 miles.
        this.distanceMax = preferences.getInt("distanceMax", 0) <= 1000 ? preferences.getInt("distanceMax", 0) : 1000;
        this.distanceText.setText(this.distanceMax + " miles");
        this.ageText.setText(preferences.getInt("ageMin", 18) + " - " + preferences.getInt("ageMax", 100));

        final Context context = this;

        // Both onFailure and onSuccess dismiss this dialog; in onSuccess the dismiss comes after
        // the catch, so a parse error still closes it.
        LoadingDialog.show(context, R.string.loading);
        UserPrefs userPrefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + userPrefs.getAuthToken(this));
        client.addHeader("X-User-Email", userPrefs.getEmail(this));
        // Expects a body like {"match_preference": {"range", "sex", "relating", "lower_age",
        // "upper_age"}}; when it is parsed, these values replace the locally stored ones on
        // screen.
        client.get(SinglesApi.getInstance().getBaseUrl() + "preferences", new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jPref = new JSONObject(response).getJSONObject("match_preference");

                    distanceMax = jPref.getInt("range");
                    gender = jPref.getString("sex");

                    // A JSON null for relating is treated as straight, the same empty-string
                    // encoding used by setRelating.
                    if(jPref.isNull("relating"))
                        relating = "";
                    else
                        relating = jPref.getString("relating");

                    ageMin = jPref.getInt("lower_age");
                    ageMax = jPref.getInt("upper_age");

                    maleButton.setSelected(gender.equals("male"));
                    // Any sex other than "male" selects the female button, so exactly one gender
                    // button is on.
                    femaleButton.setSelected(!gender.equals("male"));
                    seekingStraightButton.setSelected(relating.equals(""));
                    seekingTransButton.setSelected(relating.equals("transgender"));
                    seekingGayButton.setSelected(relating.equals("gay"));

                    ageText.setText(ageMin + " - " + ageMax);
                    ageSlider.getThumb(0).setValue(ageMin);
                    ageSlider.getThumb(1).setValue(ageMax);

                    // The server range is capped at 1000 to fit the distance slider; for example,
                    // 2500 becomes 1000.
                    distanceMax = distanceMax > 1000 ? 1000 : distanceMax;
                    distanceText.setText(distanceMax + " miles");
                    distanceSlider.getThumb(0).setValue(distanceMax);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                LoadingDialog.dismiss();
            }
        });

        ActivityTransitions.applyIntentTransition(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each seeking handler passes the string that setRelating and savePreferences recognise;
     * straight is the empty string.
     */
    public void seekingGayButtonClicked(View view) {
        setRelating("gay");
    }

    public void seekingStraightButtonClicked(View view) {
        setRelating("");
    }

    public void seekingTransButtonClicked(View view) {
        setRelating("transgender");
    }
}
