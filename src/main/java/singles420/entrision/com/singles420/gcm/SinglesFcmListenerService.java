/*
 * Receives Firebase data messages and turns each one addressed to the signed-in user into a system
 * notification. onMessageReceived reads the payload fields and calls showNotification only when
 * intended_for_id matches the stored user id. showNotification sorts the message by its title. For
 * chat messages it sets ChatState.chatActive and broadcasts the message, and for subscription
 * messages it updates a stored flag. It then posts a notification whose tap opens
 * NotificationTappedActivity. onNewToken hands a refreshed token to SinglesService.
 */
package singles420.entrision.com.singles420.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import chat.ChatState;

import java.util.Date;
import java.util.Map;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesService;

import app.prefs.UserPrefs;

public class SinglesFcmListenerService extends FirebaseMessagingService {

    /**
     * Takes the last five digits of the current time in milliseconds, so ids fall between 0 and
     * 99999. A time ending in 04213 gives 4213, because Integer.valueOf drops the leading zero.
     * The same value serves as both the notification id and the PendingIntent request code.
     */
    private int nextNotificationId() {
        String timestamp = String.valueOf(new Date().getTime());
        Integer notificationId = Integer.valueOf(timestamp.substring(timestamp.length() - 5));
        return notificationId;
    }

    /**
     * Matches the title exactly and case-sensitively. "New Message" gives the chat target, "420
     * Singles Subscription" gives the subscription target, and any other title, null included,
     * gives the match target.
     */
    private String getNotificationTarget(String title) {
        if ("New Message".equals(title)) {
            return "singles420.entrision.com.singles420.ChatNotification";
        }
        else {
            if ("420 Singles Subscription".equals(title)) {
                return "singles420.entrision.com.singles420.SubscriptionNotification";
            }
            else {
                return "singles420.entrision.com.singles420.MatchNotification";
            }
        }
    }

    private void showNotification(String title, String message, String contentBody, Integer senderId, String messageType) {

        Intent intent = new Intent(this, NotificationTappedActivity.class);
        // Only chat notifications send taps to the chat list, while subscription and match
        // notifications both lead to SinglesActivity. NotificationTappedActivity compares this
        // extra against the same ChatListActivity string.
        String receivingActivity = getNotificationTarget(title).equals("singles420.entrision.com.singles420.ChatNotification") ? "singles420.entrision.com.singles420.ChatListActivity" : "singles420.entrision.com.singles420.SinglesActivity";
        intent.putExtra("singles420.entrision.com.singles420.NotificationTapDestination", receivingActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_IMMUTABLE is required from SDK 31.
        // The notification's own id is the request code, so each notification keeps its own intent.
        int notificationId = nextNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String notificationTarget = getNotificationTarget(title);

        // The chat broadcast goes out before the notification is built, so receivers registered
        // for the IncomingChatMessage action get the message, sender id and type whether or not
        // the notification is ever tapped.
        if (notificationTarget.equals("singles420.entrision.com.singles420.ChatNotification")) {
            ChatState.chatActive = true;
            Intent incomingChatMessage = new Intent("singles420.entrision.com.singles420.IncomingChatMessage");
            incomingChatMessage.putExtra("singles420.entrision.com.singles420.Message", message);
            incomingChatMessage.putExtra("singles420.entrision.com.singles420.SenderId", senderId);
            incomingChatMessage.putExtra("singles420.entrision.com.singles420.MessageType", messageType);
            sendBroadcast(incomingChatMessage);
        }
        else if (notificationTarget.equals("singles420.entrision.com.singles420.SubscriptionNotification")) {
            UserPrefs prefs = new UserPrefs();
            // Type "5" sets the subscription-issue flag and "1" clears it, while any other type
            // leaves the stored value as it is.
            if (messageType.equals("5")) {
                prefs.setSubscriptionIssue(this, true);
            }
            else if (messageType.equals("1")) {
                prefs.setSubscriptionIssue(this, false);
            }
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From Android 8 a notification without a channel is not shown.
        String channelId = "singles420.entrision.com.singles420.Notifications";
        // Creating a channel id that already exists leaves a single channel, so this can run on
        // every message without a separate setup step.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        // contentBody is the visible text, and message travels only in the chat broadcast.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(contentBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String contentBody = data.get("body");
        String message = data.get("message");
        String messageType = data.get("mtype");
        String senderId = data.get("sender_id");
        String intendedForId = data.get("intended_for_id");
        // sender_id and intended_for_id must be decimal integers, or parsing throws
        // NumberFormatException. sender_id is parsed before the recipient check.
        Integer sender = Integer.parseInt(senderId);

        // Messages for another user id are dropped with no notification, broadcast or flag change.
        if (Integer.valueOf(intendedForId).equals(new UserPrefs().getUserId(this))) {
            showNotification(title, message, contentBody, sender, messageType);
        }
    }

    @Override
    public void onNewToken(String token) {

        // Passes the refreshed token to SinglesService before ensureDeviceRegistered runs.
        SinglesService.getInstance().updateFcmToken(this, token);
        SinglesService.getInstance().ensureDeviceRegistered(this, Boolean.FALSE);

    }

}
