/*
 * A settings hub. It shows the user's name and first photo, fetched through SinglesService for the
 * id in UserPrefs, and routes buttons to chat, discovery settings, profile view, the singles
 * screen and the store listing. A 403 from that fetch clears preferences and restarts at the login
 * screen in a fresh task. onResume rebuilds the activity once when "SettingsActivity" is present
 * in ItemRegistry's items, and onStop cancels the pending background image load.
 */
package singles420.entrision.com.singles420.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.ActivityTransitions;
import app.core.ItemRegistry;

import app.prefs.UserPrefs;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;

import model.Photo;
import model.ProfileData;

import singles420.entrision.com.singles420.ChatListActivity;
import singles420.entrision.com.singles420.DiscoverySettingsActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesActivity;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.ViewProfileActivity;
import singles420.entrision.com.singles420.views.BlurredImageView;
import singles420.entrision.com.singles420.views.CustomFontTextView;

public class SettingsActivity extends BaseActivity {
    /**
     * Fixed at false, so onCreate always hides the feedback row. INVISIBLE keeps the row's space
     * in the layout.
     */
    private final static Boolean feedbackVisible = false;

    BlurredImageView backgroundImage;

    public void chatButtonPressed(View v) {
        Intent intent = new Intent(SettingsActivity.this, ChatListActivity.class);
        // REORDER_TO_FRONT brings an existing ChatListActivity instance forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    public void feedbackOrRatePressed(View v) {
        final String appPackageName = getPackageName();
        try {
            // Tries a store app through the market scheme first. When no app handles it, the
            // ActivityNotFoundException leads to the web listing for the same package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        backgroundImage = findViewById(R.id.background_blurred_image_view);

        ImageView profilePic = findViewById(R.id.small_profile_pic_image_view);
        final CustomFontTextView name = findViewById(R.id.name_text_view);

        if (!feedbackVisible) {
            ((LinearLayout)findViewById(R.id.feedbackOrRate)).setVisibility(View.INVISIBLE);
        }

        int userId = new UserPrefs().getUserId(this);
        // The callback fills views captured from onCreate. It can arrive after the activity has
        // stopped.
        SinglesService.getInstance().fetchDetails(userId, new SinglesService.DetailsCallback() {
            @Override
            public void onDetails(ProfileData profileData) {
                name.setText(profileData.name);
                // Only the first photo supplies the thumbnail and the background. With no
                // photos, only the name is shown.
                if (profileData.images.size() > 0) {
                    Photo photo = profileData.images.get(0);
                    Picasso.with(SettingsActivity.this).load(photo.thumbnailUrl).into(profilePic);
                    Picasso.with(SettingsActivity.this).load(photo.url).into(backgroundImage.blurTarget);
                }
            }

            @Override
            public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable error) {
                // Only a 403 is handled. Any other error leaves the name and photo empty. NEW_TASK
                // with CLEAR_TASK removes the whole back stack, so the signed-out user cannot go
                // back to settings.
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    new UserPrefs().clearPreferences(SettingsActivity.this);
                    Intent intent = new Intent(SettingsActivity.this, NewLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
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
        // The marker is removed before restarting so the new instance does not restart again.
        // finish followed by startActivity with the same intent recreates the screen and fetches
        // the details afresh.
        if (ItemRegistry.INSTANCE.items.contains("SettingsActivity")) {
            ItemRegistry.INSTANCE.items.remove("SettingsActivity");
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onStop() {
        // Cancels any pending Picasso load into the blur target so the image is not delivered
        // after the activity stops.
        Picasso.with(this).cancelRequest(backgroundImage.blurTarget);

        super.onStop();
    }

    public void singlesButtonPressed(View v) {
        Intent intent = new Intent(SettingsActivity.this, SinglesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    public void topViewEditLayoutPressed(View v) {
        int userId = new UserPrefs().getUserId(this);
        Intent view = new Intent(this, ViewProfileActivity.class);
        // Passes the signed-in user's own id, so the profile screen shows this user.
        view.putExtra("singles420.entrision.com.singles420.UserId", userId);
        ActivityTransitions.putTransition(view, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(view);
    }

    public void updateDiscoverySettingsPressed(View v) {
        Intent discoverySettings = new Intent(SettingsActivity.this, DiscoverySettingsActivity.class);
        ActivityTransitions.putTransition(discoverySettings, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(discoverySettings);
    }
}
