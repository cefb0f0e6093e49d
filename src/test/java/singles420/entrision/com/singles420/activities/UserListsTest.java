/*
 * Robolectric tests for the Bookmarks, Super Likes (PotentialMatchActivity) and Who's Online
 * (OnlineActivity) lists, run against the server. viewer signs in a user at a new latitude with
 * narrow match preferences, and single creates nearby users who fit them, so each test sees only
 * its own people. listed and tap lay out the RecyclerView so rows exist as view holders. answer
 * plays the ViewProfileActivity that a list starts for a result and hands that result back to the
 * list. The server is then checked through names, and launched screens through opened, which uses
 * up the queue of started intents.
 */
package singles420.entrision.com.singles420.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import base.MessageNowActivity;
import singles420.entrision.com.singles420.ChatActivity;
import singles420.entrision.com.singles420.JobTestBase;
import singles420.entrision.com.singles420.MatchActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.ViewProfileActivity;

/** Bookmarks, Super Likes and Who's Online (and message now from their profiles). */
public class UserListsTest extends JobTestBase {
    // The profile's answer buttons in layout order: no (2), bookmark (3), super (5), message now (4), yes (1).
    static final int NO = 0, BOOKMARK = 1, SUPER = 2, MESSAGE = 3, YES = 4;
    /**
     * Static so the count survives JUnit creating a new instance for each test; viewer bumps it to
     * give every test a new latitude.
     */
    static int places;
    double lat; // each test's viewer lives at its own place

    @Test
    public void bookmarksListSavedUsersOpenProfilesAndSwipeDeletesOnServer() throws Exception {
        TestUser me = newUser("Mia", "female", ""), bob = newUser("Bob", "male", ""), cy = newUser("Cy", "male", "");
        // The bookmarks are made on the server before sign-in, so the screen must load them on
        // start.
        call("POST", "bookmarks", me.token, "{\"suggestion_id\":" + bob.id + "}");
        call("POST", "bookmarks", me.token, "{\"suggestion_id\":" + cy.id + "}");
        signIn(me);
        BookmarksActivity screen = start(BookmarksActivity.class, null);
        RecyclerView list = listed(screen, R.id.bookmarks_list_view, 2);
        assertEquals("Bob", name(list, 0));

        // Position 1 is Cy; clicking the row opens his profile, passing his id as the extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = nextStarted(screen);
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(cy.id, profile.getIntExtra("singles420.entrision.com.singles420.UserId", 0));

        // The row leaves the list at once, but the server delete runs asynchronously and is polled
        // for.
        swipe(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor("bookmark deleted on the server", () -> names(me, "bookmarks").equals("[Cy]"));
    }

    @Test
    public void noBookmarksShowsTheEmptyViewAndAFailedLoadShowsNothing() throws Exception {
        TestUser me = newUser("Mia", "female", "");
        signIn(me);
        BookmarksActivity empty = start(BookmarksActivity.class, null);
        waitFor("empty view", () -> empty.findViewById(R.id.zero_bookmarks).getVisibility() == View.VISIBLE);
        // With no bookmarks the adapter is never set, and only the empty view shows.
        assertNull(empty.bookmarksList.getAdapter());

        call("DELETE", "sessions", me.token, null); // the stored session is no longer valid
        BookmarksActivity failed = start(BookmarksActivity.class, null);
        // A failed load hides the loader but does not show the empty view either.
        waitFor("loader hidden", () -> failed.loader.getVisibility() == View.GONE);
        assertEquals(View.GONE, failed.findViewById(R.id.zero_bookmarks).getVisibility());
    }

    @Test
    public void superLikesListNearbySinglesAndReplayALikeFromTheProfile() throws Exception {
        TestUser me = viewer(), ann = single("Ann"), bea = single("Bea");
        // Bea has already liked the viewer, so answering yes to her must produce a match.
        like(bea, me);
        PotentialMatchActivity screen = start(PotentialMatchActivity.class, null);
        RecyclerView list = listed(screen, R.id.potentials_list_view, 2);
        assertEquals("Ann", name(list, 0));

        tap(list, "Bea");
        answer(screen, YES);
        // opened returns the user id of the last MatchActivity launch, which must be Bea's.
        waitFor("match screen for Bea", () -> opened(screen, MatchActivity.class) == bea.id);
    }

    @Test
    public void superLikesReplayNoBookmarkMessageNowAndSuperLike() throws Exception {
        answersAreReplayed(PotentialMatchActivity.class, R.id.potentials_list_view);
    }

    @Test
    public void superLikesSwipeRejectsOnTheServer() throws Exception {
        TestUser me = viewer(), ann = single("Ann"), bea = single("Bea");
        PotentialMatchActivity screen = start(PotentialMatchActivity.class, null);
        RecyclerView list = listed(screen, R.id.potentials_list_view, 2);
        swipe(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bea", name(list, 0));
        // The swipe records a pass on the server, leaving only Bea among the suggestions.
        waitFor("Ann passed on the server", () -> names(me, "suggestions").equals("[Bea]"));

        single("Cy");
        screen.reloadButtonTapped(null); // the next page keeps Ann away
        listed(screen, R.id.potentials_list_view, 2);
        assertEquals("Bea", name(list, 0));
        assertEquals("Cy", name(list, 1));
        assertEquals(1, list.getItemDecorationCount()); // one swipe helper, on the new adapter
    }

    @Test
    public void superLikesWithNoOneNearbyOfferAReloadThatFindsNewcomers() throws Exception {
        TestUser me = viewer();
        PotentialMatchActivity screen = start(PotentialMatchActivity.class, null);
        View none = screen.findViewById(R.id.no_suggestions_found_layout);
        waitFor("no one here", () -> none.getVisibility() == View.VISIBLE);

        // Ann is created only after the empty state shows, so the list can show her only once the
        // reload fetches again.
        single("Ann");
        ((ViewGroup) none).getChildAt(1).performClick();
        assertEquals("Ann", name(listed(screen, R.id.potentials_list_view, 1), 0));
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void superLikesWithAnExpiredSessionSignOut() throws Exception {
        TestUser me = viewer();
        call("DELETE", "sessions", me.token, null);
        PotentialMatchActivity screen = start(PotentialMatchActivity.class, null);
        // An invalid session sends the user to splash and clears the stored token.
        waitFor("splash screen", () -> opened(screen, SplashActivity.class) != -1);
        assertEquals("", new app.prefs.UserPrefs().getAuthToken(screen));
    }

    @Test
    public void whosOnlineLocatesAndGridsOnlineUsersThenReplaysALike() throws Exception {
        TestUser me = viewer(), ann = single("Ann"), bea = single("Bea"), olga = single("Olga");
        singleWithoutPhoto("Pia"); // online, but no photo yet: not listed
        like(bea, me);
        // Deleting Olga's session signs her out, so she counts as offline and is not listed.
        call("DELETE", "sessions", olga.token, null); // signed out: offline
        OnlineActivity screen = start(OnlineActivity.class, null);
        RecyclerView list = listed(screen, R.id.online_list_view, 2);
        // Who's Online shows users in a grid three columns wide.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Ann", name(list, 0));
        assertEquals("Bea", name(list, 1));
        // The screen must have sent the device location to the server; the viewer's stored
        // latitude matches to within 1e-6.
        assertEquals(lat, call("GET", "users/" + me.id, me.token, null).getJSONObject("user").getDouble("lat"), 1e-6);

        tap(list, "Bea");
        answer(screen, YES);
        waitFor("match screen for Bea", () -> opened(screen, MatchActivity.class) == bea.id);
        // After the match, the list reloads from the server and Bea, now matched, is gone.
        waitFor("list reloaded without Bea", () -> list.getAdapter().getItemCount() == 1 && name(list, 0).equals("Ann"));
    }

    @Test
    public void whosOnlineReplaysNoBookmarkMessageNowAndSuperLike() throws Exception {
        answersAreReplayed(OnlineActivity.class, R.id.online_list_view);
    }

    /** Four singles, each answered from her profile with another button; Dee has liked the viewer. */
    private void answersAreReplayed(Class<? extends MessageNowActivity> screenClass, int listId) throws Exception {
        // Each single is answered with a different button, and the server state or screen each
        // button must produce is checked in turn.
        TestUser me = viewer(), ann = single("Ann"), bea = single("Bea"), cal = single("Cal"), dee = single("Dee");
        like(dee, me);
        MessageNowActivity screen = start(screenClass, null);
        RecyclerView list = listed(screen, listId, 4);

        tap(list, "Ann");
        answer(screen, NO);
        waitFor("Ann passed on the server", () -> !names(me, "suggestions").contains("Ann"));

        tap(list, "Bea");
        answer(screen, BOOKMARK);
        waitFor("Bea bookmarked on the server", () -> names(me, "bookmarks").equals("[Bea]"));

        tap(list, "Cal");
        answer(screen, MESSAGE);
        // Message now, for a viewer without a subscription, shows a dialog about subscribing and
        // opens no chat.
        assertTrue(dialogText(), dialogText().toLowerCase().contains("subscription"));
        assertEquals(-1, opened(screen, ChatActivity.class));

        tap(list, "Dee");
        answer(screen, SUPER);
        // Because Dee has liked the viewer, a super like makes a match.
        waitFor("match screen for Dee", () -> opened(screen, MatchActivity.class) == dee.id);
    }

    /** Signed in and located; shown only transgender women aged 60 to 70 within 10 miles: this test's singles. */
    private TestUser viewer() throws Exception {
        TestUser me = newUser("Vic", "male", "transgender");
        // Pre-increment moves places before use, so the first viewer sits at latitude 11, the next
        // at 12, and so on.
        lat = 10 + ++places;
        // Ages 60 to 70 within 10 miles exclude every user not made by this test. The singles'
        // 1960-03-01 birthday is what puts them in the age range.
        call("PATCH", "preferences", me.token, "{\"match_preference\":{\"lower_age\":60,\"upper_age\":70,\"range\":10}}");
        // Posts an image for the viewer.
        call("POST", "images", me.token, "{\"image\":{\"image\":\"AAAA\"}}");
        signIn(me);
        // Puts the device at the viewer's latitude, the position the lists are expected to search
        // from.
        placeDeviceAt(lat, -122.3);
        return me;
    }

    private TestUser single(String name) throws Exception {
        TestUser u = singleWithoutPhoto(name);
        call("POST", "images", u.token, "{\"image\":{\"image\":\"AAAA\"}}");
        return u;
    }

    private TestUser singleWithoutPhoto(String name) throws Exception {
        TestUser u = newUser(name, "female", "transgender");
        // Puts the single 0.01° of latitude north of the viewer, about 0.7 miles, well inside the
        // 10-mile range.
        call("PATCH", "users/" + u.id, u.token, "{\"user\":{\"birthday\":\"1960-03-01\",\"lat\":" + (lat + 0.01) + ",\"lng\":-122.3}}");
        return u;
    }

    /** First names of the users the server lists under key ("suggestions", "bookmarks") for u. */
    private static String names(TestUser u, String key) {
        // Checked exceptions are wrapped so this can run inside waitFor conditions.
        try {
            JSONArray array = call("GET", key, u.token, null).getJSONArray(key);
            StringBuilder names = new StringBuilder("[");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                // Suggestion entries wrap the user under "suggestion" while bookmark entries are
                // the user itself, so both shapes are read.
                names.append(i > 0 ? ", " : "").append((j.has("suggestion") ? j.getJSONObject("suggestion") : j).getString("first_name"));
            }
            return names.append("]").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the list shows count rows, laid out. */
    private static RecyclerView listed(Activity screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(count + " rows", () -> {
            // Returns false until an adapter exists with exactly count items. A list that passes
            // through other counts is simply polled again.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != count) return false;
            // Forcing a 480x1600 measure and layout creates the rows' view holders; without it
            // findViewHolderForAdapterPosition would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            return true;
        });
        return list;
    }

    private static String name(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // List rows label the name with chatListName and grid cells with txt; whichever the row
        // has is used.
        TextView name = row.findViewById(row.findViewById(R.id.chatListName) != null ? R.id.chatListName : R.id.txt);
        return name.getText().toString();
    }

    private static void tap(RecyclerView list, String name) {
        waitFor(name + " listed", () -> {
            // The list is laid out again on each poll, because reloads can replace rows between
            // attempts.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (name(list, i).equals(name)) {
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** Swipes a row away through the list's own ItemTouchHelper callback. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper keeps its callback in a private field, which reflection reads so
        // onSwiped runs as it does after a real swipe.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // Takes the last item decoration as the swipe helper.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
    }

    /** Opens the profile the list asked for, presses one of its answer buttons and hands its result back. */
    private static void answer(Activity list, int button) {
        // The list must have started the profile for a result with request code 100, and that
        // exact intent is replayed.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ViewProfileActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(100, asked.requestCode);
        ViewProfileActivity profile = start(ViewProfileActivity.class, asked.intent);
        // The answer buttons are children of fl_buttons' first child, in the order given by the
        // constants NO to YES.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.fl_buttons)).getChildAt(0);
        buttons.getChildAt(button).performClick();
        // Hands the profile's result code and data back to the list, as the system does when the
        // profile finishes.
        shadowOf(list).receiveResult(asked.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // Moves the clock 350 ms so the list's delayed work after the result runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    /** Takes the screens the activity opened; the user id passed to the last of that class, else -1. */
    private static int opened(Activity activity, Class<?> screen) {
        // Consumes every queued launch, so a later call sees only new ones. A matching launch
        // without the extra yields 0 rather than -1.
        int id = -1;
        for (Intent next; (next = nextStarted(activity)) != null; ) {
            if (next.getComponent().getClassName().equals(screen.getName())) {
                id = next.getIntExtra("singles420.entrision.com.singles420.UserId", 0);
            }
        }
        return id;
    }
}
