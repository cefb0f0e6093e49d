/*
 * Tests the swipe deck, the match screen and the profile screen against a backend started fresh
 * for each test, with Ann signed in at a fixed location. Each test seeds users through the base
 * class or raw server calls, then drives the activities with clicks, synthetic touches and dialog
 * presses. It checks the outcome on the server: a pass or super like shows up in the suggestions
 * list and in the other user's like result. The profile hands its answer back through an activity
 * result, and replay feeds that into the deck. Most checks poll with waitFor, because the deck's
 * requests finish asynchronously.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import app.prefs.UserPrefs;
import singles420.entrision.com.singles420.activities.NewSettingsActivity;
import singles420.entrision.com.singles420.activities.SplashActivity;
import stubs.backend.BackendServer;

/** The deck, the match screen, the profile and message now. */
public class DeckTest extends JobTestBase {
    /**
     * The signed-in user; the other users' suggestions and likes are checked relative to this
     * account.
     */
    TestUser me;

    /** A fresh server (only this test's singles on the deck), a location fix, Ann signed in with a photo. */
    @Before
    public void locatedAndSignedIn() throws Exception {
        // The order matters: the old server is replaced before the base URLs are set, and both
        // come before any user is created or signed in, so every request in the test reaches this
        // server.
        server.stop();
        server = BackendServer.start(0);
        System.setProperty("singles420.baseUrl", server.url());
        System.setProperty("singles420.analyticsUrl", server.analyticsUrl());
        placeDeviceAt(47.6, -122.3);
        me = newUser("Ann", "female", "");
        addPhotos(me, 1);
        signIn(me);
    }

    @Test
    public void deckLoadsNearbySinglesAndItsButtonsAnswerThem() throws Exception {
        // Only Bob liked Ann, and he is expected as the top card, followed by Carl, Dan and Ed in
        // the order the buttons below consume them.
        TestUser bob = single("Bob"), carl = single("Carl"), dan = single("Dan"), ed = single("Ed");
        like(bob, me);
        SinglesActivity deck = deck();
        // The deck has reported the device position, so the server now holds Ann's latitude from
        // placeDeviceAt.
        assertEquals(47.6, call("GET", "users/" + me.id, me.token, null).getJSONObject("user").getDouble("lat"), 0.001);
        assertEquals(4, deck.suggestions.size());
        assertEquals("Bob", ((TextView) deck.cardStack.getSelectedView().findViewById(R.id.tv_name)).getText().toString());

        // Yes on Bob, who already liked Ann, makes a mutual like, so the deck opens the match
        // screen for him; then no goes to Carl, bookmark to Dan and super to Ed.
        click(deck, R.id.yes_button);
        assertEquals(bob.id, opened(deck, MatchActivity.class).getIntExtra("singles420.entrision.com.singles420.UserId", 0));
        click(deck, R.id.no_button);
        click(deck, R.id.bookmark_button);
        click(deck, R.id.super_button);
        waitFor("pass and super like", () -> !onDeckOf(me, carl) && !onDeckOf(me, ed));
        // A like back from a passed single returns false, and one from a super-liked single
        // returns true, which shows each answer reached the server.
        assertFalse(like(carl, me));
        assertTrue(like(ed, me));
        waitFor("bookmark", () -> get("bookmarks").contains("\"first_name\":\"Dan\""));

        click(deck, R.id.settings_button);
        opened(deck, NewSettingsActivity.class);
        click(deck, R.id.chat_button);
        opened(deck, ChatListActivity.class);
    }

    @Test
    public void firstDragOfEachKindIsExplainedOnce() throws Exception {
        TestUser bob = single("Bob"), carl = single("Carl");
        SinglesActivity deck = deck();
        // An upward drag of a full stack height must neither answer the card nor explain anything.
        drag(deck, 0, -1);
        assertEquals("an upward drag is not allowed", "", dialogText());
        drag(deck, 1, 0);
        assertTrue(dialogText().contains(deck.getString(R.string.like_alert_title)));
        // Cancelling the first like explanation keeps Bob on top, yet the second right drag likes
        // him without asking again; the first left drag still gets its own explanation.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(bob.id, deck.suggestions.get(0).getId());
        drag(deck, 1, 0);
        assertEquals("", dialogText());
        assertEquals(carl.id, deck.suggestions.get(0).getId());
        drag(deck, -1, 0);
        assertTrue(dialogText().contains(deck.getString(R.string.not_interested_alert_title)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("like and pass", () -> !onDeckOf(me, bob) && !onDeckOf(me, carl));
        // Ann liked Bob and passed on Carl, so only Bob's like back reports true.
        assertTrue(like(bob, me));
        assertFalse(like(carl, me));
    }

    @Test
    public void profileAnswerIsReplayedOnTheDeck() throws Exception {
        TestUser bob = single("Bob");
        SinglesActivity deck = deck();
        // Tapping the top card starts the profile for a result rather than answering it.
        tap(deck.cardStack.getSelectedView());
        ViewProfileActivity profile = profileFrom(deck);
        assertEquals(bob.id, profile.userId);
        assertTrue(profile.getIntent().getStringExtra("singles420.entrision.com.singles420.UserPrimaryImageUrl").endsWith(".jpg"));
        // Button 0 is "no"; once replayed, the deck passes on Bob as if its own button had been
        // pressed.
        profileButton(profile, 0).performClick();
        replay(deck, profile);
        waitFor("pass", () -> !onDeckOf(me, bob));
        assertFalse(like(bob, me));
    }

    @Test
    public void messageNowNeedsASubscription() throws Exception {
        TestUser bob = single("Bob");
        SinglesActivity deck = deck();
        click(deck, R.id.message_now_button);
        assertTrue(dialogText().contains("needs a subscription"));
        // Without a subscription the deck only explains; it starts no chat.
        assertNull(nextStarted(deck));

        // As after a purchase the server confirmed: the subscription runs for a month.
        new UserPrefs().setSubscriptionExpiry(app, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        // With the expiry in the future, message now from the profile (button 3) opens the chat
        // with Bob's id and first name.
        tap(deck.cardStack.getSelectedView());
        ViewProfileActivity profile = profileFrom(deck);
        profileButton(profile, 3).performClick();
        replay(deck, profile);
        Intent chat = opened(deck, ChatActivity.class);
        assertEquals(bob.id, chat.getIntExtra("singles420.entrision.com.singles420.UserId", 0));
        assertEquals("Bob", chat.getStringExtra("Name"));
    }

    @Test
    public void emptyDeckReloadsPassedSinglesAndSignsOutOnARejectedSession() throws Exception {
        TestUser bob = single("Bob");
        SinglesActivity deck = deck();
        deck.noButton.performClick();
        // The pass lands on the server before the next page is asked for.
        for (long end = System.currentTimeMillis() + 15000; onDeckOf(me, bob) && System.currentTimeMillis() < end; ) Thread.sleep(10);
        waitFor("empty deck", () -> deck.noSuggestionsLayout.getVisibility() == View.VISIBLE);
        click(deck, R.id.message_now_button);
        // An empty deck gives message now nothing to act on, so not even the subscription dialog
        // appears.
        assertEquals("no one to message", "", dialogText());
        findViewWithText(deck.noSuggestionsLayout, "Reload").performClick();
        assertTrue(dialogText().contains("recycle all singles"));
        // In the recycle dialog the negative button is the one that reloads: Bob, passed earlier,
        // comes back as the top card.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor("Bob again", () -> !deck.suggestions.isEmpty() && deck.cardStack.getVisibility() == View.VISIBLE);
        assertEquals(bob.id, deck.suggestions.get(0).getId());

        // Ending the session on the server makes Ann's stored token invalid, so the next answer is
        // rejected; the deck then returns to the splash screen and clears the stored token.
        call("DELETE", "sessions", me.token, null);
        click(deck, R.id.no_button);
        opened(deck, SplashActivity.class);
        assertEquals("", new UserPrefs().getAuthToken(app));
    }

    @Test
    public void promptsForAMissingPhotoOrBirthday() throws Exception {
        // Zed has no photo, so the deck sends her to the photo prompt and clears the task, leaving
        // nothing to go back to.
        signIn(newUser("Zed", "female", ""));
        Intent prompt = opened(start(SinglesActivity.class, null), PhotoPromptActivity.class);
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Amy is created with a raw request carrying no birthday, unlike newUser, so the deck asks
        // for one.
        JSONObject user = new JSONObject().put("first_name", "Amy").put("email", "amy@example.com").put("password", "secret1").put("sex", "female");
        JSONObject reply = call("POST", "users", null, new JSONObject().put("user", user).toString()).getJSONObject("user");
        TestUser amy = new TestUser();
        amy.id = reply.getInt("id");
        amy.token = reply.getString("authentication_token");
        amy.email = "amy@example.com";
        addPhotos(amy, 1);
        signIn(amy);
        SinglesActivity deck = start(SinglesActivity.class, null);
        waitFor("birthday picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: (1991, 2, 7) is 7 March 1991, stored by the server as
        // "1991-03-07".
        picker.updateDate(1991, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday saved", () -> get("users/" + amy.id).contains("\"birthday\":\"1991-03-07\""));
    }

    @Test
    public void withoutALocationFixTheDeckOffersTheLocationSettings() throws Exception {
        // A null last-known GPS location leaves the deck without a fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SinglesActivity deck = start(SinglesActivity.class, null);
        // The clock moves 11 s forward, so the deck's delayed handling of the missing fix runs
        // before the error layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, deck.errorMessageLayout.getVisibility());
        assertTrue(deck.errorMessageText.getText().toString().contains("enable it in device settings"));
        click(deck, R.id.open_settings);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(deck).getAction());
    }

    @Test
    public void matchScreenShowsBothAndOpensTheChat() throws Exception {
        TestUser bob = newUser("Bob", "male", "");
        addPhotos(bob, 1);
        // The match screen is opened directly with Bob's id; it needs no match on the server to
        // render.
        Intent intent = new Intent(app, MatchActivity.class).putExtra("singles420.entrision.com.singles420.UserId", bob.id);
        MatchActivity match = start(MatchActivity.class, intent);
        // Picasso batches its results on a delay: the clock has to move on for them to arrive.
        waitFor("both photos", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return match.youProfilePic.getDrawable() != null && match.matchProfilePic.getDrawable() != null;
        });
        // shownIcon is 0 while nothing is loaded and something else once a downloaded photo is
        // shown, so ruling out no_photo proves both real photos arrived.
        assertTrue(shownIcon(match.youProfilePic) != R.drawable.no_photo && shownIcon(match.matchProfilePic) != R.drawable.no_photo);
        assertEquals("You & Bob have liked each other", match.matchText.getText().toString());
        findViewWithText(match.findViewById(android.R.id.content), "Send a Message").performClick();
        Intent chat = nextStarted(match);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.id, chat.getIntExtra("singles420.entrision.com.singles420.UserId", 0));
    }

    @Test
    public void profileShowsTheSingleAndAnswersWithItsButtons() throws Exception {
        TestUser bob = newUser("Bob", "male", "");
        addPhotos(bob, 2);
        JSONObject details = new JSONObject().put("bio", "Hi there").put("qt_ufo", "Yes").put("qt_quote", "Carpe diem");
        // The bio and two of the question fields are set through Bob's own session, and Ann
        // bookmarks him first, so the profile has to show the filled bookmark icon.
        call("PATCH", "users/" + bob.id, bob.token, new JSONObject().put("user", details).toString());
        call("POST", "bookmarks", me.token, new JSONObject().put("suggestion_id", bob.id).toString());
        ViewProfileActivity profile = profile(bob.id);
        waitFor("details and bookmark state", () -> ((TextView) profile.findViewById(R.id.person_name)).getText().length() > 0
                && shownIcon(profile.findViewById(R.id.bookmark_button).findViewById(R.id.icon_view)) == R.drawable.new_save);
        // Expects the account's birthday to be 15 April 1990; the age is worked out from today's
        // date in full years, so this assertion keeps holding as time passes.
        int age = java.time.Period.between(java.time.LocalDate.of(1990, 4, 15), java.time.LocalDate.now()).getYears();
        assertEquals("Bob, " + age, text(profile, R.id.person_name));
        assertEquals(2, profile.viewPager.getAdapter().getCount());
        assertEquals("Hi there", text(profile, R.id.person_bio));
        // Only the UFO question is answered, so the question-and-answer text is that single "label
        // : answer" line with its trailing newline.
        assertEquals(profile.getString(R.string.qt_ufo) + " : Yes\n", text(profile, R.id.person_qa));
        assertEquals("Carpe diem", text(profile, R.id.tv_quote));
        // The movie row stays hidden because Bob gave no movie.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_movie).getVisibility());
        assertEquals(R.drawable.status_round_on, shadowOf(profile.userStatusView.getBackground()).getCreatedFromResId());

        // The result code each profile button returns, in button order; no is 2 and yes is 1.
        int[] answers = {2, 3, 5, 4, 1}; // no, bookmark, super, message now, yes
        for (int i = 0; i < answers.length; i++) {
            // Each click finishes the profile, so every button after the first needs a freshly
            // started profile.
            ViewProfileActivity shown = i == 0 ? profile : profile(bob.id);
            profileButton(shown, i).performClick();
            assertTrue(shown.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
            assertEquals(answers[i], shadowOf(shown).getResultIntent().getIntExtra("INTENT_KEY_ANSWER", 0));
        }
    }

    @Test
    public void blockAndReportReachTheServerAndCloseTheProfile() throws Exception {
        TestUser bob = newUser("Bob", "male", ""), carl = newUser("Carl", "male", "");
        // Integer.MAX_VALUE stands for an id with no account; with no user loaded, block and flag
        // do nothing and the screen stays open.
        ViewProfileActivity missing = profile(Integer.MAX_VALUE); // no such user: nothing to block or report
        click(missing, R.id.block_button);
        click(missing, R.id.flag_button);
        assertFalse(missing.isFinishing());

        ViewProfileActivity profile = profile(bob.id);
        waitFor("profile", () -> profile.user != null);
        click(profile, R.id.block_button);
        assertTrue(dialogText().contains("Block Bob for inappropriate content / fake profile?"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("block", profile::isFinishing);
        // A confirmed block closes the profile with answer 2, the same code as "no", and
        // afterwards Ann's request for Bob comes back with "User not found".
        assertEquals(2, shadowOf(profile).getResultIntent().getIntExtra("INTENT_KEY_ANSWER", 0));
        assertEquals("User not found", call("GET", "users/" + bob.id, me.token, null).getString("error_message"));

        ViewProfileActivity other = profile(carl.id);
        waitFor("profile", () -> other.user != null);
        click(other, R.id.flag_button);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // A confirmed report also answers 2, and the server drops Carl from Ann's suggestions.
        assertEquals(2, shadowOf(other).getResultIntent().getIntExtra("INTENT_KEY_ANSWER", 0));
        waitFor("report", () -> !onDeckOf(me, carl));
    }

    @Test
    public void ownProfileHidesBlockReportAndAnswers() throws Exception {
        // Viewing her own profile, Ann gets no report, block or answer buttons.
        ViewProfileActivity own = profile(me.id);
        waitFor("profile", () -> own.user != null);
        assertEquals(View.GONE, own.findViewById(R.id.flag_button).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.block_button).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.fl_buttons).getVisibility());
    }

    // ---- helpers ----

    static ViewProfileActivity profile(int userId) {
        // Starts the profile screen with the same UserId extra the deck and the match screen use.
        return start(ViewProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class)
                .putExtra("singles420.entrision.com.singles420.UserId", userId));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The resource an image view's drawable was loaded from (-1 for a downloaded photo). */
    static int shownIcon(View image) {
        android.graphics.drawable.Drawable drawable = ((ImageView) image).getDrawable();
        // Gives 0 when the view shows nothing, so callers can tell "not loaded yet" apart from any
        // resource id.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** A man with a photo: the deck's nearby list holds only users with one. */
    static TestUser single(String name) throws Exception {
        // Male, so that he is offered to Ann.
        TestUser u = newUser(name, "male", "");
        addPhotos(u, 1);
        return u;
    }

    SinglesActivity deck() {
        SinglesActivity deck = start(SinglesActivity.class, null);
        // The deck counts as loaded once it has fetched the current user and either shown a card
        // or its empty layout; asserting before that would see an empty list.
        waitFor("the deck", () -> deck.currentUser != null
                && (!deck.suggestions.isEmpty() || deck.noSuggestionsLayout.getVisibility() == View.VISIBLE));
        return deck;
    }

    /** Whether the server still offers the other user to this one (not yet answered). */
    static boolean onDeckOf(TestUser who, TestUser other) {
        // Each call asks the server afresh. Checked exceptions are wrapped so the method fits
        // inside a waitFor condition.
        try {
            JSONArray list = call("GET", "suggestions", who.token, null).getJSONArray("suggestions");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("id") == other.id) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    String get(String path) {
        try {
            // Returns the whole reply as a JSON string, so callers can test it with contains; this
            // needs the server's field order and formatting to match the expected fragment
            // exactly.
            return call("GET", path, me.token, null).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the activity starts the screen (other screens it starts meanwhile are skipped). */
    static Intent opened(Activity activity, Class<?> screen) {
        // The lambda cannot assign a local variable, so the match is passed out through a one-slot
        // array. Each poll drains the queue of started intents, and an intent without a component,
        // such as a settings action, is skipped.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent i = nextStarted(activity); i != null; i = nextStarted(activity)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drags the top card by the given fractions of the stack's width and height. */
    static void drag(SinglesActivity deck, float fx, float fy) {
        View card = deck.cardStack.getSelectedView();
        // The gesture starts at (10, 10), so fx = 1 moves the finger one full stack width to the
        // right and fy = -1 one full height upward.
        float x = 10 + fx * deck.cardStack.getWidth(), y = 10 + fy * deck.cardStack.getHeight();
        long t = SystemClock.uptimeMillis();
        // All three events carry the same timestamp, so the gesture has no duration; the card
        // reacts only to how far it moved.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** The profile the deck opened for its top card (request code 100). */
    static ViewProfileActivity profileFrom(SinglesActivity deck) {
        // Takes the next intent the deck started for a result and opens it as a real profile
        // activity, so that activity's result can later be replayed.
        Intent intent = shadowOf(deck).getNextStartedActivityForResult().intent;
        return start(ViewProfileActivity.class, intent);
    }

    /** The profile's answer buttons in order: no, bookmark, super, message now, yes. */
    static View profileButton(ViewProfileActivity profile, int index) {
        // The buttons sit in the first child of fl_buttons, so the index selects by layout
        // position; changing that layout changes what each index means.
        return ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.fl_buttons)).getChildAt(0)).getChildAt(index);
    }

    /** Hands the profile's answer back to the deck, which acts on it after its 350 ms delay. */
    static void replay(SinglesActivity deck, ViewProfileActivity profile) {
        // Hands over the profile's own intent together with its recorded result code and result
        // data, as if the profile had returned to the deck.
        shadowOf(deck).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // 400 ms is past the deck's 350 ms delay, so the answer has been acted on by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
