/*
 * Robolectric tests that drive the photo prompt, the questionnaire and edit profile against the
 * backend the base class starts, with a fresh female user signed in before each test. Each test
 * acts on the device through clicks, dialogs and faked activity results, then checks the outcome
 * by reading the user back from the server with user() or by the next activity started. Failures
 * are provoked by ending the user's session on the server with DELETE sessions before the app
 * calls out. Static fields on the activities (QuestionnaireActivity.profile,
 * EditProfileActivity.currentProfile) are set or cleared before a screen starts, and the item
 * registry is emptied after every test.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.core.ItemRegistry;
import app.prefs.UserPrefs;
import model.ProfileData;
import singles420.entrision.com.singles420.activities.*;

/** Adding a photo, the questionnaire and edit profile. */
public class PhotoProfileTest extends JobTestBase {
    /**
     * Intent extra key that marks a questionnaire opened from edit profile; one test sets it by
     * hand and another checks that edit profile sets it.
     */
    static final String FROM_EDIT = "singles420.entrision.com.singles420.ComingFromEditProfile";
    /**
     * Created anew before each test, so no two tests share a server user; the base class's counter
     * keeps each email distinct.
     */
    TestUser me;

    /**
     * The sex "female" given here is why edit profile later shows "Female".
     */
    @Before
    public void signedIn() throws Exception {
        me = newUser("Cara", "female", "");
        signIn(me);
    }

    @After
    public void noPendingReloads() {
        ItemRegistry.INSTANCE.items.clear(); // static: other classes' screens would restart on resume
    }

    /**
     * The Continue step depends on an HTTP reply, so waitStarted polls for the questionnaire; the
     * fetched name must then be in the questionnaire's static profile.
     */
    @Test
    public void photoFromGalleryIsCroppedUploadedAndLeadsToQuestionnaire() throws Exception {
        PhotoPromptActivity prompt = start(PhotoPromptActivity.class, null);
        upload(prompt);
        assertEquals(1, user(me).getJSONArray("images").length());
        clickText(prompt, "Continue");
        assertEquals(QuestionnaireActivity.class.getName(), waitStarted(prompt).getComponent().getClassName());
        assertEquals("Cara", QuestionnaireActivity.profile.name);
    }

    @Test
    public void continueWaitsForAnUploadAndAfterTheFirstRunGoesToTheDeck() throws Exception {
        // Continue before any upload starts nothing; after the upload, the first Continue opens
        // the questionnaire (waitStarted takes that intent off the queue) and a second Continue
        // must start the deck at once, since it is read without waiting.
        PhotoPromptActivity prompt = start(PhotoPromptActivity.class, null);
        clickText(prompt, "Continue");
        assertNull(nextStarted(prompt));
        upload(prompt);
        clickText(prompt, "Continue");
        waitStarted(prompt);
        clickText(prompt, "Continue");
        assertEquals(SinglesActivity.class.getName(), nextStarted(prompt).getComponent().getClassName());
    }

    /**
     * With the session ended the profile fetch fails, and the per-user "firstrun" preference must
     * stay true so the questionnaire is offered again next time.
     */
    @Test
    public void failedProfileFetchOnContinueSaysSoAndKeepsTheQuestionnaireForNextTime() throws Exception {
        PhotoPromptActivity prompt = start(PhotoPromptActivity.class, null);
        upload(prompt);
        call("DELETE", "sessions", me.token, null);
        clickText(prompt, "Continue");
        waitFor("error", () -> dialogText().contains("There was a problem loading your profile."));
        assertTrue(app.getSharedPreferences("PREFS", 0).getBoolean("firstrun" + me.id, false));
    }

    @Test
    public void refusedUploadShowsAnErrorAndKeepsContinueLocked() throws Exception {
        addPhotos(me, 6); // the server takes at most six
        PhotoPromptActivity prompt = start(PhotoPromptActivity.class, null);
        upload(prompt);
        assertTrue(dialogText().contains("There was a problem uploading your image."));
        // bt_plus still visible means the add-photo control is left in place after the refusal.
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.bt_plus).getVisibility());
        clickText(prompt, "Continue");
        assertNull(nextStarted(prompt));
    }

    /**
     * A fake camera activity with ACTION_IMAGE_CAPTURE and the DEFAULT category is registered so
     * the capture intent resolves; the positive dialog button chooses the camera.
     */
    @Test
    public void cameraNeedsPermissionThenItsPhotoGoesToCrop() throws Exception {
        ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        PhotoPromptActivity prompt = start(PhotoPromptActivity.class, null);

        clickText(prompt, "Add a Photo");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Without the CAMERA permission the prompt starts Dexter's activity, which is built here
        // so it issues the platform permission request, and the denial is then fed back to it.
        DexterActivity ask = Robolectric.buildActivity(DexterActivity.class, nextStarted(prompt)).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(ask).getAction());
        ask.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("needs to access your camera"));
        assertNull(nextStarted(prompt));

        // Second pass with the permission granted: the positive button now starts the capture
        // intent directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        clickText(prompt, "Add a Photo");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent capture = nextStarted(prompt);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        PhotoPromptActivity again = recreate(prompt); // while the camera is in front
        // The result carries no data, so the crop input can only come from the EXTRA_OUTPUT uri
        // the prompt chose before the capture, which must survive the recreation.
        shadowOf(again).callOnActivityResult(2, Activity.RESULT_OK, null);
        Intent crop = nextStarted(again);
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(70, crop.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, -1));
    }

    @Test
    public void birthdayPickerStoresTheChosenDate() throws Exception {
        clickText(start(PhotoPromptActivity.class, null), "Set Birthday");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1995, 2, 7) is March 7 and the server should store
        // "1995-03-07".
        picker.updateDate(1995, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday", () -> "1995-03-07".equals(user(me).optString("birthday")));
    }

    /**
     * First child of rbg_ufo is the "Yes" answer, and spinner position 1 is expected to be saved
     * as "Rock"; an unanswered question is saved as "".
     */
    @Test
    public void questionnaireSavesBothPagesAndOpensTheDeck() throws Exception {
        QuestionnaireActivity q = startQuestionnaire(null);
        ((ViewGroup) q.findViewById(R.id.rbg_ufo)).getChildAt(0).performClick();
        clickText(q, "Next");
        assertEquals(View.VISIBLE, q.findViewById(R.id.layout_two).getVisibility());
        ((Spinner) q.findViewById(R.id.sp_music)).setSelection(1);
        type(q, R.id.et_quote, "Stay lifted");
        clickText(q, "Next");
        assertEquals(SinglesActivity.class.getName(), nextStarted(q).getComponent().getClassName());
        // The deck is started before the save completes, so the test waits for the last field
        // before reading the others.
        waitFor("answers", () -> user(me).optString("qt_quote").equals("Stay lifted"));
        JSONObject saved = user(me);
        assertEquals("Yes", saved.getString("qt_ufo"));
        assertEquals("Rock", saved.getString("qt_music"));
        assertEquals("", saved.getString("qt_soul"));
    }

    @Test
    public void questionnaireThatCannotBeSavedSaysSo() throws Exception {
        // Both pages are passed with the session ended; the failure is only shown as a toast,
        // hence waiting on ShadowToast.
        QuestionnaireActivity q = startQuestionnaire(null);
        call("DELETE", "sessions", me.token, null);
        clickText(q, "Next");
        clickText(q, "Next");
        waitFor("toast", () -> "There was a problem saving your answers.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void questionnaireFromEditProfileShowsAnswersAndSkipSavesNothing() throws Exception {
        // Server answers are set first so the from-edit questionnaire must show them: "no" checks
        // the second radio button and "Pop" selects that spinner item.
        call("PATCH", "users/" + me.id, me.token, "{\"user\":{\"qt_ufo\":\"no\",\"qt_music\":\"Pop\"}}");
        EditProfileActivity.currentProfile = new ProfileData(new JSONObject().put("user", user(me)));
        QuestionnaireActivity q = startQuestionnaire(new Intent(app, QuestionnaireActivity.class).putExtra(FROM_EDIT, true));
        RadioButton yes = (RadioButton) ((ViewGroup) q.findViewById(R.id.rbg_ufo)).getChildAt(0);
        assertTrue(((RadioButton) ((ViewGroup) q.findViewById(R.id.rbg_ufo)).getChildAt(1)).isChecked());
        assertEquals("Pop", ((Spinner) q.findViewById(R.id.sp_music)).getSelectedItem());

        // "Yes" is clicked and then both pages are skipped, so neither the local profile nor the
        // server may change from "no".
        yes.performClick();
        clickText(q, "Skip");
        clickText(q, "Skip");
        assertTrue(q.isFinishing());
        assertEquals("no", EditProfileActivity.currentProfile.ufo);
        assertEquals("no", user(me).getString("qt_ufo"));
    }

    @Test
    public void editProfileShowsTheProfileAndSavesItsChanges() throws Exception {
        // Two photos should fill two frames and leave the third with its add button, whose missing
        // id the check relies on.
        addPhotos(me, 2);
        call("PATCH", "users/" + me.id, me.token, "{\"user\":{\"bio\":\"Hi there\"}}");
        EditProfileActivity edit = startEditProfile();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.pic2_frame).getVisibility());
        assertEquals(View.NO_ID, ((ViewGroup) edit.findViewById(R.id.pic3_frame)).getChildAt(0).getId()); // the add button
        assertEquals("Hi there", ((TextView) edit.findViewById(R.id.et_bio)).getText().toString());
        assertEquals("Female", ((TextView) edit.findViewById(R.id.tv_sex)).getText());

        click(edit, R.id.switch_status); // saved at once
        // The status switch is saved on the click, so the test waits for the server to show it off
        // while the screen is still open.
        waitFor("status", () -> !user(me).optBoolean("status"));
        // The Questionnaire button must mark its intent as coming from edit profile and pass the
        // loaded name through the questionnaire's static profile.
        clickText(edit, "Questionnaire");
        assertTrue(nextStarted(edit).getBooleanExtra(FROM_EDIT, false));
        assertEquals("Cara", QuestionnaireActivity.profile.name);

        type(edit, R.id.et_bio, "Grower, hiker");
        click(edit, R.id.btn_gay);
        clickText(edit, "Back"); // bio and orientation are saved on leaving
        assertTrue(edit.isFinishing());
        waitFor("saved", () -> user(me).optString("bio").equals("Grower, hiker") && user(me).optString("relating").equals("gay"));
    }

    @Test
    public void editProfileLeftBeforeItsProfileLoadsErasesNothingAndAFailedLoadSaysSo() throws Exception {
        call("PATCH", "users/" + me.id, me.token, "{\"user\":{\"bio\":\"Hi there\",\"relating\":\"gay\"}}");
        EditProfileActivity.currentProfile = new ProfileData(new JSONObject().put("user", user(me))); // an earlier visit's
        // Only created, not resumed, and not registered with the base class, which is why it is
        // destroyed by hand below.
        ActivityController<EditProfileActivity> early = Robolectric.buildActivity(EditProfileActivity.class).create();
        early.get().onBackPressed(); // its profile's reply is not handled yet
        // Gives the profile request time to answer on its own thread so that idle() then runs its
        // callback after the screen was left.
        Thread.sleep(500);
        idle();
        early.destroy();
        // Leaving before the load must not write empty bio or orientation over the server's
        // values.
        assertEquals("Hi there", user(me).getString("bio"));
        assertEquals("gay", user(me).getString("relating"));

        call("DELETE", "sessions", me.token, null);
        start(EditProfileActivity.class, null);
        waitFor("error", () -> dialogText().contains("There was a problem loading your profile."));
    }

    @Test
    public void deletingAPhotoRemovesItOnTheServerAndReloads() throws Exception {
        addPhotos(me, 2);
        // The id of the second photo is kept so the test can check it moved to first place once
        // the first is deleted.
        int second = user(me).getJSONArray("images").getJSONObject(1).getInt("id");
        EditProfileActivity edit = startEditProfile();
        click(edit, R.id.pic1_delete);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // After the delete, edit profile restarts itself and finishes the old screen.
        assertEquals(EditProfileActivity.class.getName(), waitStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
        assertEquals(second, user(me).getJSONArray("images").getJSONObject(0).getInt("id"));
    }

    @Test
    public void addingAPhotoGoesThroughThePromptAndReopensEditProfile() throws Exception {
        EditProfileActivity edit = startEditProfile();
        ((ViewGroup) edit.findViewById(R.id.pic1_frame)).getChildAt(0).performClick();
        PhotoPromptActivity prompt = start(PhotoPromptActivity.class, nextStarted(edit));
        upload(prompt);
        clickText(prompt, "Continue");
        assertTrue(edit.isFinishing() && prompt.isFinishing());
        assertEquals(EditProfileActivity.class.getName(), nextStarted(prompt).getComponent().getClassName());
        assertEquals(1, user(me).getJSONArray("images").length());
    }

    @Test
    public void logOutEndsTheSessionAndRestarts() throws Exception {
        EditProfileActivity edit = startEditProfile();
        clickText(edit, "Log Out");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), waitStarted(edit).getComponent().getClassName());
        // The old token must now be refused by the server, and the stored email cleared on the
        // device.
        assertEquals("Your session has expired", call("GET", "users/" + me.id, me.token, null).getString("error_message"));
        assertEquals("", new UserPrefs().getEmail(app));
    }

    @Test
    public void deleteAccountRemovesTheUserOrReportsAFailure() throws Exception {
        EditProfileActivity edit = startEditProfile();
        // Ending the session first makes the delete fail and show an error dialog; the second half
        // repeats with a fresh user where it succeeds.
        call("DELETE", "sessions", me.token, null);
        clickText(edit, "Delete Account");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("error", () -> dialogText().contains("There was an error deleting your account."));

        TestUser other = newUser("Dan", "male", "");
        signIn(other);
        edit = startEditProfile();
        clickText(edit, "Delete Account");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), waitStarted(edit).getComponent().getClassName());
        String logIn = new JSONObject().put("user", new JSONObject().put("email", other.email).put("password", other.password)).toString();
        // A successful delete means the user's credentials no longer log in.
        assertEquals("Invalid email or password", call("POST", "sessions", null, logIn).getString("error_message"));
    }

    EditProfileActivity startEditProfile() {
        // Cleared so the wait below ends only when this screen's own fetch has set the profile,
        // not a value left by an earlier test.
        EditProfileActivity.currentProfile = null;
        EditProfileActivity edit = start(EditProfileActivity.class, null);
        waitFor("profile", () -> EditProfileActivity.currentProfile != null);
        return edit;
    }

    QuestionnaireActivity startQuestionnaire(Intent intent) throws Exception {
        // The questionnaire reads its static profile, so it is filled from the server's current
        // copy of the user before the screen starts.
        QuestionnaireActivity.profile = new ProfileData(new JSONObject().put("user", user(me)));
        return start(QuestionnaireActivity.class, intent);
    }

    /** Picks a photo in the gallery (permission granted) and crops it, playing both hosts' parts; waits for the upload. */
    void upload(Activity prompt) throws Exception {
        // With the permission granted the gallery opens without a prompt; the negative dialog
        // button chooses the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        clickText(prompt, "Add a Photo");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent picker = nextStarted(prompt);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // A 600x800 JPEG stands as the picked photo; the crop intent then names an output uri,
        // where a 300x400 JPEG is written as the cropped result.
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(prompt).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(prompt);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(prompt).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Ends when the latest dialog is an AppCompat alert, as the upload error is, or is no
        // longer showing.
        waitFor("upload", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Wraps checked exceptions so the call can run inside waitFor's BooleanSupplier lambdas, which
     * cannot throw them.
     */
    static JSONObject user(TestUser u) {
        try {
            return call("GET", "users/" + u.id, u.token, null).getJSONObject("user");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polling peeks so the intent stays queued; nextStarted then removes it, leaving the following
     * start for the next read.
     */
    static Intent waitStarted(Activity activity) {
        waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }
}
