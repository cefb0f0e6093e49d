/*
 * Lists the user's conversations, fetched from the "matches" endpoint with token and email headers
 * and bound to a new adapter on each fetch. The list is refetched in onCreate, on each resume, and
 * on every incoming-chat broadcast while the screen is resumed. Tapping a row clears its unread
 * count and opens ChatActivity for a result. A RESULT_OK from ChatActivity, sent when the user
 * confirms deletion there, removes the row and calls updateResponse. Deleting from the list calls
 * deleteConversation and removes the row only after that request succeeds.
 */
package singles420.entrision.com.singles420;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.ActivityTransitions;
import app.prefs.UserPrefs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singles420.entrision.com.singles420.activities.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ChatListActivity extends BaseActivity {

	ListView matchesList;
	ArrayList<ChatListItem> matches;

	ChatListAdapter adapter;

    LinearLayout loader;

    /**
     * Static, so it is shared by all instances; it decides what the back button does in
     * backButtonPressed.
     */
    public static Boolean isTopLevel = false;

	/**
	 * Linear search by user id; returns null when no row matches.
	 */
	public ChatListItem findMatch(int id) {
		for (int i = 0; i < matches.size(); i++) {
			ChatListItem item = matches.get(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Compares ids rather than references, so it still finds an item after a refetch has rebuilt
	 * the list with new objects; returns -1 when absent.
	 */
	public int indexOfMatch(ChatListItem item) {
		for (int i = 0; i < matches.size(); i++) {
			ChatListItem test = matches.get(i);
            if (item.id == test.id) {
                return i;
            }
		}
		return -1;
	}

	/**
	 * Replaces the list rather than merging into it. A JSONException is swallowed: if it occurs
	 * before the new list is created, the previous list is bound again (null before any success),
	 * and if it occurs mid-loop, only the rows parsed so far are kept.
	 */
	public void parseMatches(String response) {

        try {
            JSONObject jResponse = new JSONObject(response);

            JSONArray jMatches = jResponse.getJSONArray("matches");
            matches = new ArrayList<ChatListItem>();
            if (jMatches.length() > 0) {
                findViewById(R.id.emptyChatList).setVisibility(View.GONE);
                for (int i = 0; i < jMatches.length(); i++) {
                    JSONObject jMatch = jMatches.getJSONObject(i);
                    ChatListItem item = new ChatListItem();
                    item.id = jMatch.getInt("user_id");
                    item.name = jMatch.getString("first_name");
                    item.unreadCount = jMatch.getInt("new_message_count");
                    item.lastMessage = jMatch.getString("last_message_preview");
                    item.avatarUrl = jMatch.getString("thumb_url");
                    matches.add(item);
                }
            } else {
                TextView emptyTV = findViewById(R.id.emptyChatList);
                emptyTV.setVisibility(View.VISIBLE);
            }
        }  catch (JSONException e) {
        }

        // A new adapter is made on each parse; the listener reads the adapter field, so it always
        // refreshes the latest adapter.
        adapter = new ChatListAdapter(this, matches, new ChatListAdapter.OnItemActionListener() {

            @Override
            public void onItemClick(int position, ChatListItem item) {
                // The unread count is cleared locally before the chat opens; the next fetch
                // supplies the server's count.
                item.unreadCount = 0;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                intent.putExtra("singles420.entrision.com.singles420.UserId", item.id);
                intent.putExtra("Name", item.name);
                ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
                // onActivityResult does not check this request code, so any RESULT_OK returned to
                // this screen is treated as a chat deletion.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onItemDelete(final int position, final ChatListItem item) {
                // The row is removed only after the request succeeds; on failure the list is left
                // unchanged. It is looked up again, since a refetch may have replaced the list.
                SinglesApi.getInstance().deleteConversation(item.id, new SinglesApi.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        int index = indexOfMatch(item);
                        if (index != -1) matches.remove(index);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            }
        });
        matchesList.setAdapter(adapter);
	}

    /**
     * Builds a new client on each call. The loader is hidden on failure and after a successful
     * parse, but stays visible if handling the response throws.
     */
    public void fetchMatches() {
		UserPrefs prefs = new UserPrefs();

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("Authorization", "Token token=" + prefs.getAuthToken(this));
		httpClient.addHeader("X-User-Email", prefs.getEmail(this));

        httpClient.get(SinglesApi.getInstance().getBaseUrl() + "matches", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String body = new String(response, StandardCharsets.UTF_8);
                    parseMatches(body);
                    loader.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

	}

	/**
	 * When isTopLevel is false, brings an existing SinglesActivity to the front with a slide-right
	 * transition instead of going back.
	 */
	public void backButtonPressed(View view) {

        if (isTopLevel) onBackPressed();
		else {
			Intent intent = new Intent(this, SinglesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_RIGHT);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// ChatActivity returns RESULT_OK only from its delete confirmation, which always sets
			// the UserId extra; -1 finds no row, and nothing happens.
			int userId = data.getIntExtra("singles420.entrision.com.singles420.UserId", -1);
			ChatListItem item = findMatch(userId);
			if (item != null) {
                SinglesApi.getInstance().updateResponse(false, item.userId, item.id);
                // The index cannot be -1 here, because findMatch has just found an item with the
                // same id.
                matches.remove(indexOfMatch(item));
                adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, refreshReceiver,
                new IntentFilter("singles420.entrision.com.singles420.IncomingChatMessage"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on each return to the screen; on first launch this follows the fetch in onCreate,
        // so two requests are made.
        fetchMatches();
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(refreshReceiver);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityTransitions.applyIntentTransition(intent, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatlist);
		matchesList = findViewById(R.id.chatListView);
        loader = findViewById(R.id.loader);

        fetchMatches();

		ActivityTransitions.applyIntentTransition(getIntent(), this);
	}

    /**
     * Any incoming chat message triggers a full refetch, so unread counts and previews stay
     * current.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMatches();
        }
    };

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
	}

}
