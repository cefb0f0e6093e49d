/*
 * Routes a tap on a posted notification. With no stored auth token it opens NewLoginActivity.
 * Otherwise it reads the destination extra set by SinglesFcmListenerService and opens
 * ChatListActivity when the extra names it, or SinglesActivity for any other value. It then
 * finishes straight away.
 */
package singles420.entrision.com.singles420.gcm;

import android.content.Intent;
import android.os.Bundle;

import singles420.entrision.com.singles420.ChatListActivity;
import singles420.entrision.com.singles420.SinglesActivity;
import singles420.entrision.com.singles420.activities.BaseActivity;
import singles420.entrision.com.singles420.activities.NewLoginActivity;

import app.prefs.UserPrefs;

public class NotificationTappedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserPrefs prefs = new UserPrefs();

		// An empty token counts as logged out, and in that case the destination extra is not read
		// at all.
		if (prefs.getAuthToken(getApplicationContext()).equals("")) {
			Intent goToLogin = new Intent(NotificationTappedActivity.this, NewLoginActivity.class);
			startActivity(goToLogin);
		}
		else {
			if (getIntent().getExtras().getString("singles420.entrision.com.singles420.NotificationTapDestination").equals("singles420.entrision.com.singles420.ChatListActivity")) {
				Intent goToChatList = new Intent(NotificationTappedActivity.this, ChatListActivity.class);
				startActivity(goToChatList);
			}
			else {
				Intent goToMatches = new Intent(NotificationTappedActivity.this, SinglesActivity.class);
				startActivity(goToMatches);
			}
		}
		// Nothing to show here: Back leaves the opened screen, and the next tap creates this again.
		finish();
	}

}
