/*
 * Shows a mutual-like screen for another user, whose id arrives as an intent extra. onCreate sends
 * two independent requests: one for the matched user, which sets the caption and the right-hand
 * photo, and one for the signed-in user, which sets their own photo. The requests can finish in
 * either order. Failures are ignored, so the layout's defaults stay and matchUser can remain null.
 * sendMessagePressed opens a chat only once matchUser has been set; the continue button simply
 * goes back.
 */
package singles420.entrision.com.singles420;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ActivityTransitions;
import app.prefs.Suggestion;
import app.prefs.UserPrefs;

import com.squareup.picasso.Picasso;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import singles420.entrision.com.singles420.activities.BaseActivity;

public class MatchActivity extends BaseActivity {

    Context context;
    TextView matchText;
    ImageView youProfilePic;
    ImageView matchProfilePic;
    int userId;
    Suggestion matchUser;
    Suggestion currentUser;

    public void continueButtonPressed(View view) {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        context = this;

        matchText = findViewById(R.id.matchText);
        youProfilePic = findViewById(R.id.youProfilePic);
        matchProfilePic = findViewById(R.id.matchProfilePic);

        // Falls back to -1 when the extra is absent, and the request is still sent to "users/-1".
        userId = getIntent().getIntExtra("singles420.entrision.com.singles420.UserId", -1);

        UserPrefs userPrefs = new UserPrefs();

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + userPrefs.getAuthToken(this));
        client.addHeader("X-User-Email", userPrefs.getEmail(this));
        // The request carries the same token and email headers used elsewhere; the response's
        // "user" object is turned into a Suggestion.
        client.get(SinglesApi.getInstance().getBaseUrl() + "users/" + userId, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFinish() {

            }

            // A failed request leaves the caption and photo at their layout defaults and matchUser
            // null, so sending a message does nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jUser = new JSONObject(response).getJSONObject("user");

                    matchUser = new Suggestion(jUser);
                    matchText.setText("You & " + matchUser.getName() + " have liked each other");

                    // Only the first photo is shown. An empty list, or a failed Picasso load
                    // through error(), shows the no_photo placeholder.
                    if(matchUser.getPhotos().size() > 0) {
                        Picasso
                                .with(context)
                                .load(matchUser.getPhotos().get(0))
                                .fit()
                                .centerCrop()
                                .error(R.drawable.no_photo)
                                .into(matchProfilePic);
                    } else {
                        matchProfilePic.setImageResource(R.drawable.no_photo);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // A separate client fetches the signed-in user by the id from UserPrefs; its result
        // affects only youProfilePic.
        AsyncHttpClient currentUserClient = new AsyncHttpClient();
        currentUserClient.addHeader("Authorization", "Token token=" + userPrefs.getAuthToken(this));
        currentUserClient.addHeader("X-User-Email", userPrefs.getEmail(this));
        currentUserClient.get(SinglesApi.getInstance().getBaseUrl() + "users/" + userPrefs.getUserId(this), new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jUser = new JSONObject(response).getJSONObject("user");

                    currentUser = new Suggestion(jUser);

                    if(currentUser.getPhotos().size() > 0) {
                        Picasso
                                .with(context)
                                .load(currentUser.getPhotos().get(0))
                                .fit()
                                .centerCrop()
                                .error(R.drawable.no_photo)
                                .into(youProfilePic);
                    } else {
                        youProfilePic.setImageResource(R.drawable.no_photo);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void sendMessagePressed(View view) {
        // The button does nothing until the matched user's response has been parsed.
        if(matchUser!=null) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            // Passes the matched id under the same extra key this screen reads, plus the name, and
            // requests a SLIDE_LEFT transition.
            chatIntent.putExtra("singles420.entrision.com.singles420.UserId", matchUser.getId());
            chatIntent.putExtra("Name", matchUser.getName());
            ActivityTransitions.putTransition(chatIntent, ActivityTransitions.Transition.SLIDE_LEFT);
            startActivity(chatIntent);
        }
    }
}
