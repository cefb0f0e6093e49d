/*
 * Tests the ways into the app: the splash carousel and its buttons, a stored session, logging in,
 * the password reset screen, the arithmetic captcha and opening a notification target. Each test
 * starts one activity, enters input with type, click or press, and reads the intent it started,
 * its result or the dialog it showed. Login and reset talk to the test backend, so their checks
 * wait for the asynchronous reply. The captcha test solves the question shown on screen instead of
 * knowing it in advance.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.UserPrefs;
import singles420.entrision.com.singles420.activities.CaptchaActivity;
import singles420.entrision.com.singles420.activities.ForgotPasswordActivity;
import singles420.entrision.com.singles420.activities.GetStartedActivity;
import singles420.entrision.com.singles420.activities.NewLoginActivity;
import singles420.entrision.com.singles420.activities.SplashActivity;
import singles420.entrision.com.singles420.gcm.NotificationTappedActivity;

/** Launch, log in, reset password, captcha and notification tap. */
public class EntryTest extends JobTestBase {

    /**
     * Extra naming the fully qualified activity class that a tapped notification should open.
     */
    private static final String DESTINATION = "singles420.entrision.com.singles420.NotificationTapDestination";

    // ---- launch

    @Test
    public void launchShowsThreeSwipeablePreviewPagesAndNoAd() {
        // Launched with the package's launcher intent, just as a home-screen tap would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(SplashActivity.class, launch);
        assertTrue(app instanceof MyApplication);
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Discover"));
        // Dragging 70% of the page width to the left is enough to move the pager on to the next
        // page, index 1.
        pager.beginFakeDrag(); // a swipe to the left
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        assertTrue(texts(pager).contains("Message"));
        // The splash stays put: it starts nothing and shows no dialog on its own, and the ad
        // manager logs that no open ad is ready.
        assertNull(nextStarted(splash));
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .anyMatch(l -> l.msg.equals("The app open ad is not ready yet.")));
        assertEquals("", dialogText());

        press(splash, "Get Started");
        assertEquals(GetStartedActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        press(splash, "Log In");
        assertEquals(NewLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void storedTokenGoesStraightToTheDeck() throws Exception {
        signIn(newUser("Dora", "female", ""));
        Activity splash = start(SplashActivity.class, null);
        assertEquals(SinglesActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    // ---- log in

    @Test
    public void logInStoresCredentialsAndOpensTheDeck() throws Exception {
        TestUser u = newUser("Lena", "female", "");
        Activity login = start(NewLoginActivity.class, null);
        type(login, R.id.et_email, u.email);
        type(login, R.id.et_password, u.password);
        click(login, R.id.btn_next);
        // The token is written only after the server replies, so the test waits for it before
        // checking that the stored token and id are the server's.
        waitFor("login", () -> !new UserPrefs().getAuthToken(app).isEmpty());
        assertEquals(u.token, new UserPrefs().getAuthToken(app));
        assertEquals(u.id, (int) new UserPrefs().getUserId(app));
        assertEquals(SinglesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsLoginErrorAndStoresNothing() throws Exception {
        TestUser u = newUser("Mia", "female", "");
        Activity login = start(NewLoginActivity.class, null);
        type(login, R.id.et_email, u.email);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_next);
        waitFor("login error", () -> dialogText().contains("Login error"));
        // A failed login keeps no token and opens nothing.
        assertEquals("", new UserPrefs().getAuthToken(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- reset password (reached from the login screen's Forgot button)

    @Test
    public void forgotPasswordResetShowsConfirmation() throws Exception {
        TestUser u = newUser("Rita", "female", "");
        Activity forgot = openForgotPassword();
        type(forgot, R.id.email_address, u.email);
        // 1990 is the birth year test users get; the next test's 1991 is what the server rejects.
        type(forgot, R.id.birth_year, "1990");
        press(forgot, "Reset Password");
        View panel = forgot.findViewById(R.id.dialog_layout);
        waitFor("confirmation", () -> panel.getVisibility() == View.VISIBLE);
        press(forgot, "Close");
        // Close hides the panel with GONE, whereas before any reset it is INVISIBLE, as the next
        // test checks.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void resetWithWrongBirthYearShowsServerError() throws Exception {
        TestUser u = newUser("Sara", "female", "");
        Activity forgot = openForgotPassword();
        type(forgot, R.id.email_address, u.email);
        type(forgot, R.id.birth_year, "1991");
        press(forgot, "Reset Password");
        waitFor("error", () -> dialogText().contains("The birth year does not match our records"));
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.dialog_layout).getVisibility());
    }

    private Activity openForgotPassword() {
        Activity login = start(NewLoginActivity.class, null);
        click(login, R.id.btn_forgot);
        Intent intent = nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return start(ForgotPasswordActivity.class, intent);
    }

    // ---- captcha

    @Test
    public void rightCaptchaAnswerReturnsOk() {
        Activity captcha = start(CaptchaActivity.class, null);
        // Typing the computed answer sets RESULT_OK with captcha_success true and finishes the
        // activity.
        type(captcha, R.id.answer_input, answer(captcha));
        click(captcha, R.id.submit_button);
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        assertTrue(shadowOf(captcha).getResultIntent().getBooleanExtra("captcha_success", false));
        assertTrue(captcha.isFinishing());
    }

    @Test
    public void emptyOrWrongCaptchaAnswerDoesNotPass() {
        Activity captcha = start(CaptchaActivity.class, null);
        // A whitespace-only answer only shows a toast; no result is set at all.
        type(captcha, R.id.answer_input, "  ");
        click(captcha, R.id.submit_button);
        assertEquals("Please enter an answer.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(captcha).getResultIntent());

        // Appending a digit always gives a different number, e.g. 21 becomes 211, so the answer is
        // wrong for sure. That cancels with captcha_success false and keeps the screen open.
        type(captcha, R.id.answer_input, answer(captcha) + "1");
        click(captcha, R.id.submit_button);
        assertTrue(dialogText().contains("Incorrect"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(captcha).getResultCode());
        assertFalse(shadowOf(captcha).getResultIntent().getBooleanExtra("captcha_success", true));
        assertFalse(captcha.isFinishing());
    }

    /** Works out the shown question, "What is a op b?". */
    private static String answer(Activity captcha) {
        // For "What is 7 * 3?" the split gives ["7", "*", "3"] and the answer 21; any operator
        // other than +, - or * is treated as integer division.
        String[] p = ((TextView) captcha.findViewById(R.id.question_text)).getText().toString()
                .replace("What is ", "").replace("?", "").split(" ");
        int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[2]);
        switch (p[1]) {
            case "+": return String.valueOf(a + b);
            case "-": return String.valueOf(a - b);
            case "*": return String.valueOf(a * b);
            default: return String.valueOf(a / b);
        }
    }

    // ---- notification tap

    @Test
    public void tappedChatNotificationOpensChatList() throws Exception {
        signIn(newUser("Nina", "female", ""));
        Activity tapped = start(NotificationTappedActivity.class, new Intent()
                .putExtra(DESTINATION, "singles420.entrision.com.singles420.ChatListActivity"));
        // The destination class is started directly once the user is signed in.
        assertEquals(ChatListActivity.class.getName(), nextStarted(tapped).getComponent().getClassName());
        assertTrue(tapped.isFinishing()); // Back from the chat list does not come back here
    }

    @Test
    public void tappedNotificationOpensLoginWithoutTokenElseTheDeck() throws Exception {
        Intent match = new Intent().putExtra(DESTINATION, "singles420.entrision.com.singles420.SinglesActivity");
        Activity tapped = start(NotificationTappedActivity.class, match);
        // Without a stored token the tap leads to the login screen whatever the destination; after
        // a sign-in, the same intent opens the deck.
        assertEquals(NewLoginActivity.class.getName(), nextStarted(tapped).getComponent().getClassName());

        signIn(newUser("Olga", "female", ""));
        tapped = start(NotificationTappedActivity.class, match);
        assertEquals(SinglesActivity.class.getName(), nextStarted(tapped).getComponent().getClassName());
    }

    // ---- helpers

    /** Clicks the shown view with this text, passing over hidden ones (unlike clickText). */
    static void press(Activity activity, String text) {
        // The search starts at the decor view, so it covers the whole window, dialogs excepted.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view " + text, view != null);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Returning null for a view that is not visible also skips all of its children, so only
        // text that is actually shown can match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, so styled text matches its
        // plain string too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Collects every TextView's text, depth first, one per line, with no visibility check; it
        // is meant for contains checks, not for exact matches.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
