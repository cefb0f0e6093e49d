package base;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ActivityTransitions;
import app.core.DialogUtils;
import app.prefs.Suggestion;
import app.prefs.UserPrefs;

import singles420.entrision.com.singles420.ChatActivity;

/**
 * Base of the screens that offer "message now" (the deck, Super Likes, Who's Online). Each names
 * the user it would message through getCurrentSuggestion.
 */
public abstract class MessageNowActivity extends AppCompatActivity {

    /** The user "message now" is for; null when there is none. */
    protected abstract Suggestion getCurrentSuggestion();

    /**
     * Messaging before a match needs an active subscription: with one, the chat with the current
     * suggestion opens; without one, an alert points to Settings. No suggestion does nothing.
     */
    public void messageNowButtonPressed(View view) {
        Suggestion suggestion = getCurrentSuggestion();
        if (suggestion == null) {
            return;
        }
        if (new UserPrefs().isSubscriptionActive(this)) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("singles420.entrision.com.singles420.UserId", suggestion.getId());
            chatIntent.putExtra("Name", suggestion.getName());
            ActivityTransitions.putTransition(chatIntent, ActivityTransitions.Transition.SLIDE_LEFT);
            startActivity(chatIntent);
        } else {
            DialogUtils.showError(this, "Subscription",
                    "Messaging someone before you match needs a subscription. You can subscribe from Settings.");
        }
    }
}
