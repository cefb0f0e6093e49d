/*
 * Drives the real SinglesFcmListenerService under Robolectric by handing it a RemoteMessage built
 * from a Bundle, or a new token, the way Firebase would. It then checks what the service leaves
 * behind: posted notifications, the open chat's message list, saved preferences and sent
 * broadcasts. Before each test a fresh user is signed in and the service is started, so every push
 * can be addressed by that user's id. A tap is simulated by sending a notification's PendingIntent
 * and reading the destination extra from the activity it starts.
 */
package singles420.entrision.com.singles420.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.prefs.UserPrefs;
import chat.ChatState;
import singles420.entrision.com.singles420.ChatActivity;
import singles420.entrision.com.singles420.ChatListActivity;
import singles420.entrision.com.singles420.ChatMessage;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.JobTestBase;

/** Push: Firebase's part is played by handing the real service a RemoteMessage or a token. */
public class PushTest extends JobTestBase {
    TestUser me;
    SinglesFcmListenerService service;

    @Before
    public void signedIn() throws Exception {
        me = newUser("Pam", "female", "");
        signIn(me);
        // setupService creates the service and runs its onCreate, so it is ready before any push
        // arrives.
        service = Robolectric.setupService(SinglesFcmListenerService.class);
    }

    /**
     * Builds a push's data payload with a fixed body and message; only the title, mtype, recipient
     * and sender vary between the tests below.
     */
    private void push(String title, String mtype, int intendedFor, int sender) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", "Ben: hello there");
        data.putString("message", "hello there");
        data.putString("mtype", mtype);
        data.putString("sender_id", String.valueOf(sender));
        data.putString("intended_for_id", String.valueOf(intendedFor));
        service.onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void chatMessageNotifiesAndReachesTheOpenChat() throws Exception {
        TestUser ben = newUser("Ben", "male", "");
        ChatActivity chat = start(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("singles420.entrision.com.singles420.UserId", ben.id));
        // Cleared first, so the assertTrue further down proves that delivering the message marked
        // the chat active.
        ChatState.chatActive = false;
        push("New Message", "txt", me.id, ben.id);
        idle();

        ListView messages = chat.findViewById(R.id.messagesContainer);
        assertEquals(1, messages.getCount());
        assertEquals("hello there", ((ChatMessage) messages.getAdapter().getItem(0)).getMessage());
        assertTrue(ChatState.chatActive);
        Notification n = notifications().get(0);
        assertEquals("New Message", shadowOf(n).getContentTitle().toString());
        assertEquals("Ben: hello there", shadowOf(n).getContentText().toString());
        assertTrue(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()) != null);
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // A tap goes through NotificationTappedActivity, which carries the real destination as an
        // extra; a chat notice leads to ChatListActivity even while the chat with Ben is open.
        assertEquals(NotificationTappedActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ChatListActivity.class.getName(), tap.getStringExtra("singles420.entrision.com.singles420.NotificationTapDestination"));
    }

    @Test
    public void pushForAnotherAccountIsDropped() {
        // The recipient id cannot be the signed-in user's, so the push must post no notification
        // and send no broadcast.
        push("New Message", "txt", me.id + 1000, 77);
        assertTrue(notifications().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void subscriptionNoticeSetsAndClearsTheIssueFlagAndOpensTheDeck() throws Exception {
        UserPrefs prefs = new UserPrefs();
        // mtype "5" and then "3" both leave the issue flag set, and "1" clears it; none of the
        // three sends a broadcast.
        push("420 Singles Subscription", "5", me.id, 0);
        assertTrue(prefs.isSubscriptionIssue(app));
        push("420 Singles Subscription", "3", me.id, 0);
        assertTrue(prefs.isSubscriptionIssue(app));
        push("420 Singles Subscription", "1", me.id, 0);
        assertFalse(prefs.isSubscriptionIssue(app));

        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A chat notice beside it (ids are the clock's milliseconds): each tap opens its own destination.
        Thread.sleep(2);
        push("New Message", "txt", me.id, 77);
        assertEquals("singles420.entrision.com.singles420.SinglesActivity", tap("420 Singles Subscription"));
        assertEquals(ChatListActivity.class.getName(), tap("New Message"));

        // A push with no title is a match notice.
        Thread.sleep(2);
        push(null, "2", me.id, 77);
        assertEquals("singles420.entrision.com.singles420.SinglesActivity", tap(null));
    }

    /** Taps the first notification with this title; returns the destination it opens. */
    private String tap(String title) throws Exception {
        for (Notification n : notifications()) {
            // String.valueOf turns a null title and a null content title both into "null", so
            // tap(null) finds the untitled match notice.
            if (String.valueOf(title).equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                n.contentIntent.send();
                break;
            }
        }
        // getNextStartedActivity removes the intent it returns, so each tap reads the destination
        // it started rather than an earlier one.
        return shadowOf(app).getNextStartedActivity().getStringExtra("singles420.entrision.com.singles420.NotificationTapDestination");
    }

    @Test
    public void newTokenIsStoredAndTheDeviceRegistered() {
        UserPrefs prefs = new UserPrefs();
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", prefs.getFcmToken(app));
        // The token is stored at once, but the device registration finishes later, so the test
        // waits on the sent flag instead of asserting it straight away.
        waitFor("device registered", () -> prefs.isFcmTokenSent(app));
    }
}
