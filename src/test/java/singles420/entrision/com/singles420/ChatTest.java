/*
 * Drives the chat list and chat screens against the test server with real accounts. Setup users,
 * likes and messages go straight through the HTTP API. The screens are then used as a person would
 * use them, and each test checks both the views and the server's own matches and messages. List
 * rows are reached by laying the ListView out at a fixed size and buttons by their label;
 * asynchronous outcomes are awaited with waitFor.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The chat list and the chat. Camera, gallery and uCrop are played by the test: it returns their results. */
public class ChatTest extends JobTestBase {
    /**
     * Intent extra key for the partner's user id, used in the list's and chat's intents, in the
     * profile intent and in the chat's result.
     */
    static final String USER_ID = "singles420.entrision.com.singles420.UserId";
    TestUser me, ben;

    /**
     * Each test starts with Amy signed in and exactly one match, Ben.
     */
    @Before
    public void matched() throws Exception {
        me = newUser("Amy", "female", "");
        ben = newUser("Ben", "male", "");
        match(me, ben);
        signIn(me);
    }

    /**
     * A match is two likes, one in each direction.
     */
    static void match(TestUser a, TestUser b) throws Exception {
        like(a, b);
        like(b, a);
    }

    /**
     * Posts as the sender, using the body shape that ProfileApi.sendMessage builds: a text message
     * nested under "message".
     */
    static void message(TestUser from, TestUser to, String text) throws Exception {
        call("POST", "messages", from.token, new JSONObject().put("message",
                new JSONObject().put("recipient_id", to.id).put("message", text).put("mtype", "txt")).toString());
    }

    /**
     * Reads the server's side directly with the user's token, so these checks do not depend on
     * what the screen shows.
     */
    static JSONArray matchesOf(TestUser u) throws Exception {
        return call("GET", "matches", u.token, null).getJSONArray("matches");
    }

    static JSONArray messagesOf(TestUser u, TestUser with) throws Exception {
        return call("GET", "messages?user_id=" + with.id, u.token, null).getJSONArray("messages");
    }

    // ---- chat list ----

    private static View row(ChatListActivity list, int i) {
        // A ListView creates row views only during layout, so it is measured and laid out at 480
        // by 800 before getChildAt; i counts visible rows, not adapter positions.
        ListView view = list.findViewById(R.id.chatListView);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view.getChildAt(i);
    }

    private static String rowText(ChatListActivity list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static ChatListActivity openList() {
        ChatListActivity list = start(ChatListActivity.class, null);
        // Waits until the adapter exists and the loading indicator is gone, that is, until the
        // first matches reply has been shown.
        waitFor("matches", () -> list.adapter != null && list.loader.getVisibility() == View.GONE);
        // The list is fetched twice on opening (onCreate and onResume): let the second reply land too.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        return list;
    }

    @Test
    public void chatListShowsMatchesWithUnreadBadgesAndOpensAChat() throws Exception {
        TestUser cat = newUser("Cat", "male", "");
        match(me, cat);
        message(ben, me, "hi Amy");
        ChatListActivity list = openList();

        // Two matches give two rows. Ben's row shows his message as the preview and a visible
        // unread badge; Cat's row has no preview and an invisible badge that still takes up space.
        assertEquals(2, list.matchesList.getCount());
        assertEquals("Ben", rowText(list, 0, R.id.chatListName));
        assertEquals("hi Amy", rowText(list, 0, R.id.chatListComment));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.chatListCommentCount).getVisibility());
        assertEquals("Cat", rowText(list, 1, R.id.chatListName));
        assertEquals("", rowText(list, 1, R.id.chatListComment));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.chatListCommentCount).getVisibility());

        ((com.daimajia.swipe.SwipeLayout) row(list, 0).findViewById(R.id.swipe)).getSurfaceView().performClick();
        // Tapping the row's surface, not its delete button, opens the chat with that partner's id
        // and name.
        Intent chat = nextStarted(list);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ben.id, chat.getIntExtra(USER_ID, -1));
        assertEquals("Ben", chat.getStringExtra("Name"));
        // Opening the chat clears the row's unread badge.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.chatListCommentCount).getVisibility());
    }

    @Test
    public void noMatchesShowsTheEmptyText() throws Exception {
        // A fresh user without matches replaces Amy as the signed-in user for this test.
        signIn(newUser("Dee", "female", ""));
        ChatListActivity list = openList();
        assertEquals(0, list.matchesList.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyChatList).getVisibility());
    }

    @Test
    public void swipeDeleteRemovesTheChatOnTheServerOnlyWhenItSucceeds() throws Exception {
        TestUser cat = newUser("Cat", "male", "");
        match(me, cat);
        ChatListActivity list = openList();

        // Deleting the first row, Ben's, must remove it both from the list and from the server's
        // matches.
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        waitFor("row removed", () -> list.matchesList.getCount() == 1);
        assertEquals("Cat", rowText(list, 0, R.id.chatListName));
        assertEquals(1, matchesOf(me).length());

        // Cat's account is deleted, so the next delete request fails and the row must stay.
        call("DELETE", "users/" + cat.id, cat.token, null);
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        // A fixed wait lets the failing reply arrive, since there is no change on screen to wait
        // for.
        Thread.sleep(500);
        idle();
        assertEquals(1, list.matchesList.getCount());
    }

    @Test
    public void afterScrollingARecycledRowOpensAndDeletesItsOwnMatch() throws Exception {
        // Fourteen more matches plus Ben give fifteen rows, which is enough to scroll at 800
        // pixels high; after one delete, fourteen remain.
        for (int i = 0; i < 14; i++) match(me, newUser("Man" + i, "male", ""));
        ChatListActivity list = openList();
        // A first layout creates the rows that scrollListBy then moves.
        row(list, 0);
        list.matchesList.scrollListBy(600);
        assertTrue(list.matchesList.getFirstVisiblePosition() > 0);
        int last = list.matchesList.getChildCount() - 1;

        // The last visible row is read after scrolling, when rows have been reused; tapping it
        // must open the match it shows now.
        String shown = rowText(list, last, R.id.chatListName);
        ((com.daimajia.swipe.SwipeLayout) row(list, last).findViewById(R.id.swipe)).getSurfaceView().performClick();
        assertEquals(shown, nextStarted(list).getStringExtra("Name"));

        // The row above it is deleted, and that name must be gone from both the adapter and the
        // server.
        String deleted = rowText(list, last - 1, R.id.chatListName);
        row(list, last - 1).findViewById(R.id.tv_delete).performClick();
        waitFor("row removed", () -> list.matchesList.getCount() == 14);
        for (int i = 0; i < 14; i++) assertFalse(deleted.equals(list.adapter.getItem(i).name));
        JSONArray left = matchesOf(me);
        for (int i = 0; i < left.length(); i++) assertFalse(deleted.equals(left.getJSONObject(i).getString("first_name")));
    }

    @Test
    public void chatDeletedInTheChatScreenLeavesTheListAndUnmatches() throws Exception {
        ChatListActivity list = openList();
        ((com.daimajia.swipe.SwipeLayout) row(list, 0).findViewById(R.id.swipe)).getSurfaceView().performClick();
        Intent chat = nextStarted(list);

        // The chat screen's OK result carrying Ben's id, as its Delete produces, takes his row out
        // at once.
        shadowOf(list).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra(USER_ID, ben.id));
        assertEquals(0, list.matchesList.getCount());
        // The unmatch on the server follows asynchronously and shows from Ben's side as no
        // matches.
        waitFor("unmatched", () -> {
            try {
                return matchesOf(ben).length() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void incomingMessageRefreshesTheList() throws Exception {
        ChatListActivity list = openList();
        assertEquals("", rowText(list, 0, R.id.chatListComment));

        message(ben, me, "are you there?");
        // A broadcast without extras is enough for the list to fetch again and show the new
        // preview and badge.
        app.sendBroadcast(new Intent("singles420.entrision.com.singles420.IncomingChatMessage").setPackage(app.getPackageName()));
        waitFor("preview", () -> rowText(list, 0, R.id.chatListComment).equals("are you there?"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.chatListCommentCount).getVisibility());
    }

    // ---- chat ----

    private ChatActivity openChat() {
        // Opens the chat with Ben using the same extras that the chat list puts in its intent.
        Intent intent = new Intent(app, ChatActivity.class).putExtra(USER_ID, ben.id).putExtra("Name", "Ben");
        return start(ChatActivity.class, intent);
    }

    /** Clicks the screen's button with this label (the layout's android:onClick buttons have no ids). */
    private static void press(Activity activity, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Collects the views whose text matches the label and clicks the first one, so the label
        // must find the intended button first.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static ListView messages(ChatActivity chat) {
        return chat.findViewById(R.id.messagesContainer);
    }

    private static ChatMessage last(ChatActivity chat) {
        ListView list = messages(chat);
        return (ChatMessage) list.getAdapter().getItem(list.getCount() - 1);
    }

    @Test
    public void chatShowsHistoryAndSendsAText() throws Exception {
        // Two history messages: Ben's first, then Amy's.
        message(ben, me, "hi Amy");
        message(me, ben, "hi Ben");
        ChatActivity chat = openChat();
        assertEquals("Ben", ((TextView) chat.findViewById(R.id.chatPersonName)).getText().toString());
        waitFor("history", () -> messages(chat).getCount() == 2);
        ChatMessage first = (ChatMessage) messages(chat).getAdapter().getItem(0);
        assertEquals("hi Amy", first.message);
        // Ben's message is marked as not from the signed-in user and sits in a left-aligned
        // bubble; the last message, Amy's own, has isMe set.
        assertFalse(first.isMe);
        View peerBubble = messages(chat).getAdapter().getView(0, null, messages(chat)).findViewById(R.id.txtMessage);
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) peerBubble.getLayoutParams()).gravity);
        assertTrue(last(chat).isMe);

        EditText input = chat.findViewById(R.id.messageEdit);
        input.setText("dinner tonight?");
        press(chat, "Send");
        // Send clears the field and adds the message locally at once; the server's copy is checked
        // afterwards as the third message between the two.
        assertEquals("", input.getText().toString());
        assertEquals("dinner tonight?", last(chat).message);
        waitFor("sent", () -> {
            try {
                return messagesOf(ben, me).length() == 3;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("dinner tonight?", messagesOf(ben, me).getJSONObject(2).getString("message"));
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // An 8 by 8 black RGB image is written as a real JPEG so the file holds valid image data;
        // parent folders are made first because the target folder may not exist yet.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Picks Gallery in the chooser, returns a picked file, then plays uCrop; returns the crop result's data. */
    private Intent pickAndCrop(ChatActivity chat) throws Exception {
        // Storage permissions are granted up front so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(chat, "Photo");
        // In the Photo dialog the negative button chooses the gallery, while the positive one
        // chooses the camera, as cameraPhotoGoesToTheCrop uses it.
        pressDialog(Dialog.BUTTON_NEGATIVE);
        Intent picker = nextStarted(chat);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The gallery result returns the picked file's uri, which must reach uCrop as its input.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = nextStarted(chat);
        assertEquals(Uri.fromFile(picked), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes the crop output file itself, because no real uCrop runs to write it.
        writeJpeg(new File(out.getPath()));
        shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        return crop;
    }

    @Test
    public void imageFromTheGalleryIsCroppedUploadedAndSent() throws Exception {
        ChatActivity chat = openChat();
        pickAndCrop(chat);
        // The upload ends with a "Success" toast, and the image message is checked after that.
        waitFor("upload", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("img", last(chat).type);
        String url = last(chat).message;
        // The image URL must point at the test server's loopback address under /uploads/mimages/;
        // the URL also serves as the assertion message on failure.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/uploads/mimages/"));
        waitFor("sent", () -> {
            try {
                return messagesOf(ben, me).length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Ben sees exactly one message, of type img, whose text is that same URL.
        JSONObject sent = messagesOf(ben, me).getJSONObject(0);
        assertEquals("img", sent.getString("mtype"));
        assertEquals(url, sent.getString("message"));
    }

    @Test
    public void failedUploadShowsAnErrorAndSendsNothing() throws Exception {
        // Ending Amy's session on the server before opening the chat makes the upload be refused.
        call("DELETE", "sessions", me.token, null);
        ChatActivity chat = openChat();
        pickAndCrop(chat);
        waitFor("error", () -> dialogText().contains("There was a problem uploading your image."));
        // After the failure the list holds no message, text or image.
        assertEquals(0, messages(chat).getCount());
    }

    @Test
    public void cameraPhotoGoesToTheCrop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera activity is registered with an IMAGE_CAPTURE filter so the chat finds an app to
        // start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ChatActivity chat = openChat();
        press(chat, "Photo");
        pressDialog(Dialog.BUTTON_POSITIVE);

        Intent shot = nextStarted(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content uri, not a file uri.
        assertEquals("content", photo.getScheme());
        // Recreating the screen while the camera is open checks that the photo's uri survives and
        // is still used for the crop.
        ChatActivity again = recreate(chat); // while the camera is in front
        // Request code 2 is the one the chat's camera result uses; the data is null because a
        // camera writes to the EXTRA_OUTPUT uri instead.
        shadowOf(again).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(photo, nextStarted(again).getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void onlyThePartnersIncomingMessagesAreShown() throws Exception {
        ChatActivity chat = openChat();
        // First a sender id that is not the partner's, then Ben's; only the second message may
        // appear.
        for (int sender : new int[]{ben.id + 1000, ben.id}) {
            app.sendBroadcast(new Intent("singles420.entrision.com.singles420.IncomingChatMessage").setPackage(app.getPackageName())
                    .putExtra("singles420.entrision.com.singles420.SenderId", sender)
                    .putExtra("singles420.entrision.com.singles420.Message", "from " + sender)
                    .putExtra("singles420.entrision.com.singles420.MessageType", "txt"));
            idle();
        }
        assertEquals(1, messages(chat).getCount());
        assertEquals("from " + ben.id, last(chat).message);
        assertFalse(last(chat).isMe);
    }

    @Test
    public void deleteReturnsThePartnerAndInfoOpensTheProfile() {
        ChatActivity chat = openChat();
        press(chat, "Info");
        Intent profile = nextStarted(chat);
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ben.id, profile.getIntExtra(USER_ID, -1));
        // A profile opened from a chat is told to hide its chat button.
        assertTrue(profile.getBooleanExtra("singles420.entrision.com.singles420.IsChatButtonHidden", false));

        press(chat, "Delete");
        pressDialog(Dialog.BUTTON_POSITIVE);
        // A confirmed Delete finishes the chat with RESULT_OK and Ben's id, which is the result
        // the chat list handles by removing his row.
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals(ben.id, shadowOf(chat).getResultIntent().getIntExtra(USER_ID, -1));
    }
}
