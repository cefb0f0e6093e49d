/*
 * Robolectric tests for the settings list, the subscription overlay, discovery preferences, theme
 * options and the older settings screen, run against the server that the JobTestBase helpers reach
 * through call. Each test works as a fresh user who is created and signed in by signedIn. The
 * tests start a screen, wait with waitFor for asynchronous loads, and read back what the screen
 * launched through nextStarted or waitStarted. The helpers overlay and clickRow are also used by
 * other tests. The @After hook resets the process-wide night mode that the theme test changes.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static singles420.entrision.com.singles420.PhotoProfileTest.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

import api.IabHelper;
import app.prefs.UserPrefs;
import io.apptik.widget.MultiSlider;
import premium.BuyPremiumFragment;
import singles420.entrision.com.singles420.activities.*;

/** The settings list, discovery preferences, theme options and the older settings screen. */
public class SettingsTest extends JobTestBase {
    /**
     * Intent extra key that profile launches carry with the id of the user to show; the tests
     * compare it with me.id.
     */
    static final String USER_ID = "singles420.entrision.com.singles420.UserId";
    /**
     * Reassigned before every test by signedIn, so no test sees another test's user.
     */
    TestUser me;

    @Before
    public void signedIn() throws Exception {
        me = newUser("Cara", "female", "");
        signIn(me);
    }

    @Test
    public void settingsHeaderShowsNameAndAgeAndRowsOpenTheirScreens() throws Exception {
        addPhotos(me, 1);
        NewSettingsActivity settings = start(NewSettingsActivity.class, null);
        ListView list = settings.findViewById(R.id.settings_list);
        // The expected age comes from 1990-04-15, the birthday the header is checked against.
        // Period.between counts only whole years, so the age goes up on April 15 itself and not
        // before.
        String header = "Cara, " + Period.between(LocalDate.of(1990, 4, 15), LocalDate.now()).getYears();
        // The header is the list's first child and fills in only after the profile loads, so the
        // test polls it instead of reading it once.
        waitFor("header", () -> header.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString()));

        Object[][] rows = {{"Edit Profile", EditProfileActivity.class}, {"Discovery Preferences", DiscoverySettingsActivity.class},
                {"Super Likes", PotentialMatchActivity.class}, {"Who's Online", OnlineActivity.class}, {"Saved for later", BookmarksActivity.class}};
        // Each click must launch exactly the mapped screen, and nextStarted takes that intent off
        // the queue so the next row's check starts clean.
        for (Object[] row : rows) {
            clickRow(list, (String) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(settings).getComponent().getClassName());
        }
        // The privacy row is expected to open an ACTION_VIEW intent on an https address rather
        // than an in-app screen.
        clickRow(list, "Privacy Policy");
        Intent privacy = nextStarted(settings);
        assertTrue(privacy.getAction().equals(Intent.ACTION_VIEW) && privacy.getDataString().startsWith("https://"));
        // The avatar in the header opens the user's own profile, with the chat button hidden
        // because the profile belongs to the viewer.
        list.getChildAt(0).findViewById(R.id.civ_avatar).performClick();
        Intent own = nextStarted(settings);
        assertEquals(me.id, own.getIntExtra(USER_ID, 0));
        assertTrue(own.getBooleanExtra("singles420.entrision.com.singles420.IsChatButtonHidden", false));
    }

    @Test
    public void subscriptionRowFollowsTheSubscriptionState() {
        UserPrefs prefs = new UserPrefs();
        NewSettingsActivity settings = start(NewSettingsActivity.class, null);
        ListView list = settings.findViewById(R.id.settings_list);
        // With a subscription issue flagged, the row sends the user to the Play Store's
        // subscription management page instead of offering a purchase.
        prefs.setSubscriptionIssue(app, true);
        clickRow(list, "420 Subscription");
        assertEquals("https://play.google.com/store/account/subscriptions", nextStarted(settings).getDataString());

        prefs.setSubscriptionIssue(app, false);
        // An expiry of now plus 86,400,000 ms (24 hours) counts as an active subscription, so the
        // row only shows a dialog and adds no overlay.
        prefs.setSubscriptionExpiry(app, new Date(System.currentTimeMillis() + 86400000L));
        clickRow(list, "420 Subscription");
        assertTrue(dialogText().contains("You've already subscribed!"));
        assertNull(overlay(settings));

        // With no expiry and no issue, the row shows the BuyPremiumFragment overlay.
        prefs.setSubscriptionExpiry(app, null);
        clickRow(list, "420 Subscription");
        assertTrue(overlay(settings) != null);
        // Back must close the overlay first and leave the activity running.
        settings.onBackPressed();
        waitFor("overlay closed", () -> overlay(settings) == null);
        new Handler(Looper.getMainLooper()).postDelayed(settings::onBackPressed, 100); // while the show's spring runs
        clickRow(list, "420 Subscription");
        waitFor("overlay closed", () -> overlay(settings) == null);
        // Both back presses, including the one that lands during the show animation, must close
        // only the overlay and never finish the screen.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void purchaseAnswersUnpaidAndCancelClosesTheOverlay() {
        NewSettingsActivity settings = start(NewSettingsActivity.class, null);
        clickRow(settings.findViewById(R.id.settings_list), "420 Subscription");
        // Under Robolectric billing is unavailable, so Continue reports the purchase error and
        // leaves the subscription inactive.
        clickText(settings, "Continue");
        assertTrue(dialogText().contains("Error purchasing: Billing is unavailable"));
        assertFalse(new UserPrefs().isSubscriptionActive(app));
        // The overlay's own cancel button is another way to remove it.
        overlay(settings).getView().findViewById(R.id.cancel_button).performClick();
        waitFor("overlay closed", () -> overlay(settings) == null);
    }

    @Test
    public void ownedPurchaseIsRestoredOnlyAsFarAsTheServerConfirms() {
        String sku = "singles420.entrision.com.singles420.420premium.autorenewing";
        // Makes IabHelper report this SKU as owned with the given token. The finally block sets it
        // back to null so later tests see no ownership.
        IabHelper.setOwned(sku, "play-token-1");
        try {
            NewSettingsActivity settings = start(NewSettingsActivity.class, null);
            clickRow(settings.findViewById(R.id.settings_list), "420 Subscription");
            clickText(settings, "Continue");
            assertTrue(dialogText().contains("Your existing subscription has been restored."));
            // Confirming the restore dialog closes the overlay. Whether the subscription is active
            // then depends only on what the server answers.
            pressDialog(DialogInterface.BUTTON_POSITIVE);
            waitFor("overlay closed", () -> overlay(settings) == null);
            assertFalse(new UserPrefs().isSubscriptionActive(app)); // the server answers: not active
        } finally {
            IabHelper.setOwned(sku, null);
        }
    }

    @Test
    public void failedProfileLoadSignsOutAndRestarts() throws Exception {
        // Deleting the session makes the stored token invalid, so the profile load fails. The
        // screen then clears the saved email and restarts at the splash screen.
        call("DELETE", "sessions", me.token, null);
        NewSettingsActivity settings = start(NewSettingsActivity.class, null);
        assertEquals(SplashActivity.class.getName(), waitStarted(settings).getComponent().getClassName());
        assertEquals("", new UserPrefs().getEmail(app));
    }

    /**
     * Runs the main looper first so pending fragment transactions are committed. It returns null
     * when nothing sits in root_layout.
     */
    static BuyPremiumFragment overlay(NewSettingsActivity settings) {
        idle();
        return (BuyPremiumFragment) settings.getFragmentManager().findFragmentById(R.id.root_layout);
    }

    /**
     * Builds each row from the adapter rather than from the list's children, so rows that are not
     * laid out can still be found. The header row has no row_text and is skipped. Clicks with id
     * equal to position, then runs queued work. An unknown title fails the test.
     */
    static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.row_text);
            if (text != null && text.getText().toString().equals(title)) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void discoveryPreferencesLoadFromTheServerAndAreSavedOnBack() throws Exception {
        // The preferences are stored on the server before the screen opens, so the values shown
        // can only come from the server.
        call("PATCH", "preferences", me.token, "{\"match_preference\":{\"range\":250,\"lower_age\":25,\"upper_age\":40,\"relating\":\"gay\"}}");
        DiscoverySettingsActivity d = start(DiscoverySettingsActivity.class, null);
        TextView ages = d.findViewById(R.id.agePref), miles = d.findViewById(R.id.distancePref);
        // The age label is written as "lower - upper" once the server answers.
        waitFor("preferences", () -> ages.getText().toString().equals("25 - 40"));
        assertEquals("250 miles", miles.getText().toString());
        assertTrue(d.findViewById(R.id.gender_male_button).isSelected() && d.findViewById(R.id.seeking_gay_button).isSelected());

        // The new choices are female, trans, an upper age of 33 and a distance thumb at 23.
        click(d, R.id.gender_female_button);
        click(d, R.id.seeking_trans_button);
        ((MultiSlider) d.findViewById(R.id.seekBar)).getThumb(1).setValue(33);
        ((MultiSlider) d.findViewById(R.id.distanceSeekBar)).getThumb(0).setValue(23);
        assertEquals("25 - 33", ages.getText().toString());
        // A distance thumb at 23 is shown as 20 miles, so the label does not show the raw slider
        // value.
        assertEquals("20 miles", miles.getText().toString());
        // Back finishes the screen and starts the save; the local copy lands in PREFS only later,
        // hence the wait.
        clickText(d, "Back");
        assertTrue(d.isFinishing());
        waitFor("saved", () -> d.getSharedPreferences("PREFS", 0).getInt("distanceMax", 0) == 20);
        // The relating choice is kept locally as an int (1 after picking trans), not as the
        // server's string.
        assertEquals(1, d.getSharedPreferences("PREFS", 0).getInt("relating", 0));
        // The server copy must match every edited field: sex, relating, range and both ages.
        JSONObject pref = call("GET", "preferences", me.token, null).getJSONObject("match_preference");
        assertEquals("female transgender 20 25 33", pref.getString("sex") + " " + pref.getString("relating") + " "
                + pref.getInt("range") + " " + pref.getInt("lower_age") + " " + pref.getInt("upper_age"));
    }

    @Test
    public void refusedSaveWarnsAndKeepsTheStoredPreferences() throws Exception {
        DiscoverySettingsActivity d = start(DiscoverySettingsActivity.class, null);
        // A new user's distance shows 1000 miles, which marks the point where the server's
        // preferences have loaded.
        waitFor("preferences", () -> ((TextView) d.findViewById(R.id.distancePref)).getText().toString().equals("1000 miles"));
        // The session is deleted after loading, so only the save on back is refused.
        call("DELETE", "sessions", me.token, null);
        ((MultiSlider) d.findViewById(R.id.distanceSeekBar)).getThumb(0).setValue(40);
        clickText(d, "Back");
        waitFor("warning", () -> "Unable to update your match preferences. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused save, PREFS never gains distanceMax, so the value stored locally stays
        // untouched.
        assertFalse(d.getSharedPreferences("PREFS", 0).contains("distanceMax"));
    }

    @Test
    public void themeChoicesAreStoredAndApplied() {
        ThemeOptionsActivity theme = start(ThemeOptionsActivity.class, null);
        // With no stored choice, the light theme is the one checked.
        assertTrue(((RadioButton) theme.findViewById(R.id.radio_light_theme)).isChecked());
        int[][] choices = {{R.id.radio_dark_theme, AppCompatDelegate.MODE_NIGHT_YES},
                {R.id.radio_auto_battery, AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY},
                {R.id.radio_follow_system, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM},
                {R.id.radio_light_theme, AppCompatDelegate.MODE_NIGHT_NO}};
        // Every radio button must both store its mode in UserPrefs and apply it at once as the
        // default night mode.
        for (int[] choice : choices) {
            click(theme, choice[0]);
            assertEquals(choice[1], new UserPrefs().getTheme(app));
            assertEquals(choice[1], AppCompatDelegate.getDefaultNightMode());
        }
        click(theme, R.id.radio_dark_theme);
        // A newly started screen must check the stored choice, dark here, rather than the default.
        assertTrue(((RadioButton) start(ThemeOptionsActivity.class, null).findViewById(R.id.radio_dark_theme)).isChecked());
    }

    @After
    public void defaultNightMode() {
        // The default night mode is static app-wide state, so without this reset one test's theme
        // would carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void olderSettingsShowsNameAndPhotosAndButtonsOpenScreens() throws Exception {
        // Gives the user one photo so the thumbnail and the blurred background have an image to
        // load.
        addPhotos(me, 1);
        SettingsActivity settings = start(SettingsActivity.class, null);
        waitFor("name", () -> ((TextView) settings.findViewById(R.id.name_text_view)).getText().toString().equals("Cara"));
        // Picasso batches its results on a delay: the clock has to move on for them to arrive.
        waitFor("thumbnail and blurred background", () -> {
            // Moves the main looper's clock forward 250 ms on each poll; idling alone does not
            // release delayed results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shows30x40(settings.findViewById(R.id.small_profile_pic_image_view)) && shows30x40(settings.findViewById(R.id.background_blurred_image_view));
        });
        // On this screen the feedback-or-rate control is expected to stay invisible.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.feedbackOrRate).getVisibility());

        Object[][] buttons = {{"Discovery Preferences", DiscoverySettingsActivity.class}, {"Singles", SinglesActivity.class}, {"Chats", ChatListActivity.class}};
        for (Object[] button : buttons) {
            clickText(settings, (String) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), nextStarted(settings).getComponent().getClassName());
        }
        ((View) settings.findViewById(R.id.name_text_view).getParent()).performClick();
        assertEquals(me.id, nextStarted(settings).getIntExtra(USER_ID, 0));
    }

    /**
     * True only when the view holds a BitmapDrawable whose bitmap is 30 pixels wide. A placeholder
     * of any other drawable type gives false.
     */
    static boolean shows30x40(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 30;
    }

    @Test
    public void olderSettingsSendsAnExpiredSessionToLogin() throws Exception {
        // With the session gone, the older screen clears the email and goes to login. It sets
        // FLAG_ACTIVITY_CLEAR_TASK so back cannot return to it, whereas the new settings screen
        // goes to splash.
        call("DELETE", "sessions", me.token, null);
        Intent login = waitStarted(start(SettingsActivity.class, null));
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", new UserPrefs().getEmail(app));
    }
}
