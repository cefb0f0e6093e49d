/*
 * A two-step questionnaire screen. onCreate fills radio groups, spinners and text fields from the
 * static profile, which must be set before the activity starts because it is read with no null
 * check. The next and skip buttons swap the first layout for the second. Leaving from the second
 * step through onBackPressed copies the answers into EditProfileActivity.currentProfile and posts
 * them as JSON to the server. The extra read in onCreate picks the destination: back to the
 * previous screen when opened from profile editing, otherwise SinglesActivity.
 */
package singles420.entrision.com.singles420.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.core.ActivityTransitions;

import app.prefs.UserPrefs;

import api.ProfileApi;

import model.ProfileData;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesActivity;
import singles420.entrision.com.singles420.views.FocusChangeEditText;
import singles420.entrision.com.singles420.views.RadioButtonGroup;

public class QuestionnaireActivity extends BaseActivity {
    /**
     * Source of the initial answers. onCreate dereferences it and its ufo, soul, ghosts, gamer and
     * deadOrGame strings directly, so the object and those fields must be non-null before the
     * activity is created.
     */
    public static ProfileData profile;

    RadioButtonGroup ufoGroup, soulGroup, ghostGroup, gamerGroup, deadGroup;
    Spinner musicSpinner, astroSpinner;
    FocusChangeEditText quoteEditText, movieEditText, showEditText, bookEditText;
    LinearLayout layoutOne, layoutTwo;

    /**
     * 0 while the first layout is shown and 1 once the second is shown. Only the value 1 makes
     * onBackPressed save the answers.
     */
    private int currentStep = 0;
    /**
     * Stays false unless the launching intent carries the extra. It decides whether leaving
     * returns to the previous activity or opens SinglesActivity.
     */
    private boolean comingFromEditProfile = false;

    /**
     * On the second step this leaves with currentStep still 1, so onBackPressed saves.
     * skipButtonPressed resets the step first and so does not save.
     */
    public void nextButtonPressed(View v) {
        if (currentStep == 0) {
            currentStep++;
            layoutOne.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
        } else {
            onBackPressed();
        }
    }

    /**
     * Leaving from step 1 copies the answers into EditProfileActivity.currentProfile and sends them to
     * the server. Leaving from step 0 saves nothing.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == 1) {
            // This writes to EditProfileActivity.currentProfile, not to this class's static profile. It
            // is skipped when that field is null, but the server update below still runs.
            ProfileData currentProfile = EditProfileActivity.currentProfile;
            if (currentProfile != null) {
                currentProfile.ufo = ufoGroup.getState();
                currentProfile.soul = soulGroup.getState();
                currentProfile.ghosts = ghostGroup.getState();
                currentProfile.gamer = gamerGroup.getState();
                currentProfile.deadOrGame = deadGroup.getState();
                // A Spinner with a non-empty adapter has an item selected by default, so toString
                // here depends on the music and astrology arrays set in onCreate being non-empty.
                currentProfile.music = musicSpinner.getSelectedItem().toString();
                currentProfile.astrological = astroSpinner.getSelectedItem().toString();
                currentProfile.quote = quoteEditText.getText().toString();
                currentProfile.movie = movieEditText.getText().toString();
                currentProfile.show = showEditText.getText().toString();
                currentProfile.book = bookEditText.getText().toString();
            }

            // The keys mirror the ProfileData fields above. Radio answers are sent as the checked
            // option's text, and spinner and text answers as strings.
            JSONObject json = new JSONObject();
            try {
                json.put("qt_ufo", ufoGroup.getState());
                json.put("qt_soul", soulGroup.getState());
                json.put("qt_ghosts", ghostGroup.getState());
                json.put("qt_gamer", gamerGroup.getState());
                json.put("qt_deadorgame", deadGroup.getState());
                json.put("qt_music", musicSpinner.getSelectedItem().toString());
                json.put("qt_astrological", astroSpinner.getSelectedItem().toString());
                json.put("qt_quote", quoteEditText.getText().toString());
                json.put("qt_movie", movieEditText.getText().toString());
                json.put("qt_show", showEditText.getText().toString());
                json.put("qt_book", bookEditText.getText().toString());

                // The update is sent for the user id stored in preferences.
                int userId = new UserPrefs().getUserId(this);
                // Leaving does not wait for the response. A failed update is reported in a toast,
                // which outlasts this screen.
                ProfileApi.updateProfile(userId, json.toString(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(QuestionnaireActivity.this, "There was a problem saving your answers.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (JSONException e) {
                // If building the JSON throws, no request is sent, but the navigation below still
                // runs.
                e.printStackTrace();
            }
        }

        // Navigation runs on every back press, from either step and whether or not anything was
        // saved.
        if (comingFromEditProfile) {
            super.onBackPressed();
            // The slide-right animation is applied after super.onBackPressed has finished this
            // activity.
            ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
        } else {
            // This activity is not finished on this path. SinglesActivity is started on top of it
            // with the transition carried in the intent.
            Intent singlesIntent = new Intent(this, SinglesActivity.class);
            ActivityTransitions.putTransition(singlesIntent, ActivityTransitions.Transition.SLIDE_RIGHT);
            startActivity(singlesIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        Bundle extras = getIntent().getExtras();
        // Started with no extras, the flag keeps its default of false.
        if (extras != null) {
            comingFromEditProfile = extras.getBoolean("singles420.entrision.com.singles420.ComingFromEditProfile");
        }

        layoutOne = findViewById(R.id.layout_one);
        layoutTwo = findViewById(R.id.layout_two);

        musicSpinner = findViewById(R.id.sp_music);
        astroSpinner = findViewById(R.id.sp_astro);

        ufoGroup = findViewById(R.id.rbg_ufo);
        soulGroup = findViewById(R.id.rbg_soul);
        ghostGroup = findViewById(R.id.rbg_ghost);
        gamerGroup = findViewById(R.id.rbg_gamer);
        deadGroup = findViewById(R.id.rbg_dead);

        quoteEditText = findViewById(R.id.et_quote);
        movieEditText = findViewById(R.id.et_movie);
        showEditText = findViewById(R.id.et_show);
        bookEditText = findViewById(R.id.et_book);

        musicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        astroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // setState takes an index here: 1 for the first option, 2 for the second, 0 for none. For
        // example, ufo "YES" matches case-insensitively and gives 1, while "maybe" or "" gives 0.
        // deadGroup compares against show titles instead of yes/no.
        ufoGroup.setState(profile.ufo.equalsIgnoreCase("yes") ? 1 :
                (profile.ufo.equalsIgnoreCase("no") ? 2 : 0));
        soulGroup.setState(profile.soul.equalsIgnoreCase("yes") ? 1 :
                (profile.soul.equalsIgnoreCase("no") ? 2 : 0));
        ghostGroup.setState(profile.ghosts.equalsIgnoreCase("yes") ? 1 :
                (profile.ghosts.equalsIgnoreCase("no") ? 2 : 0));
        gamerGroup.setState(profile.gamer.equalsIgnoreCase("yes") ? 1 :
                (profile.gamer.equalsIgnoreCase("no") ? 2 : 0));
        deadGroup.setState(profile.deadOrGame.equalsIgnoreCase("Walking Dead") ? 1 :
                (profile.deadOrGame.equalsIgnoreCase("Game Of Thrones") ? 2 : 0));

        ArrayAdapter<CharSequence> musicAdapter = ArrayAdapter.createFromResource(this,
                R.array.as_music, R.layout.list_qa_music);
        musicSpinner.setAdapter(musicAdapter);

        // The array is read from the same resource the adapter uses, so index i is the same
        // spinner item. The match is case-sensitive. With no match the spinner keeps its default
        // position, and with duplicates the last match wins.
        String[] musicArray = getResources().getStringArray(R.array.as_music);
        for (int i = 0; i < musicArray.length; i++) {
            if (musicArray[i].equals(profile.music))
                musicSpinner.setSelection(i);
        }

        ArrayAdapter<CharSequence> astroAdapter = ArrayAdapter.createFromResource(this,
                R.array.as_astrological, R.layout.list_qa_astro);
        astroSpinner.setAdapter(astroAdapter);

        String[] astroArray = getResources().getStringArray(R.array.as_astrological);
        for (int i = 0; i < astroArray.length; i++) {
            if (astroArray[i].equals(profile.astrological))
                astroSpinner.setSelection(i);
        }

        // Text answers are copied as they are. An empty string leaves the field blank.
        quoteEditText.setText(profile.quote);
        movieEditText.setText(profile.movie);
        showEditText.setText(profile.show);
        bookEditText.setText(profile.book);

        // Plays the transition that the caller stored in the intent with putTransition.
        ActivityTransitions.applyIntentTransition(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance that is brought forward with a new intent plays that intent's
        // transition too.
        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * On the first step this acts like next. On the second it resets currentStep to 0 before
     * onBackPressed, so the answers are neither copied into the profile nor sent, and the user
     * just leaves.
     */
    public void skipButtonPressed(View v) {
        if (currentStep == 0) {
            currentStep++;
            layoutOne.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
        } else {
            currentStep = 0;
            onBackPressed();
        }
    }
}
