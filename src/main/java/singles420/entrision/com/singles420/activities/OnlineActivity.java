/*
 * Shows nearby online users in a three-column grid and lets the user act on one after viewing
 * their profile. Start-up runs as a chain: the location callback loads suggestions and fetches the
 * current user's record, which can lead to a photo prompt or a birthday picker that triggers a
 * reload. Each suggestion request excludes stored answered ids and the ids on screen, keeps only
 * online users, appends them, and rebuilds the grid. A tapped user is held in the static
 * selectedUser while the profile opens for a result, and the returned answer code picks the action
 * before the list reloads.
 */
package singles420.entrision.com.singles420.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.MessageNowActivity;

import app.core.ActivityTransitions;
import app.core.DateParser;
import app.core.RaterManager;
import app.prefs.Suggestion;
import app.prefs.UserPrefs;

import com.pnikosis.materialishprogress.ProgressWheel;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import premium.BirthdayPickerFragment;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import singles420.entrision.com.singles420.MatchActivity;
import singles420.entrision.com.singles420.PhotoPromptActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesApi;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.ViewProfileActivity;

public class OnlineActivity extends MessageNowActivity
{
    private RecyclerView.Adapter adapter;

    /**
     * Supplies the stored auth token, email and user id for the hand-built requests, and receives
     * the subscription expiry.
     */
    UserPrefs session = new UserPrefs();

	/**
	 * The adapter holds this same list by reference, so clearing it here also empties the grid's
	 * data.
	 */
	ArrayList<Suggestion> onlineUsers;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
	private boolean loading = false;
    private int userCount = 0;

	/**
	 * Static so that the choice made in the adapter's click handler is still there when
	 * onActivityResult runs. It holds a user only from the tap until that result is handled.
	 */
	static Suggestion selectedUser;

	Suggestion currentUser;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_online);

		context = this;

		onlineUsers = new ArrayList<Suggestion>();

		// first, GPS
		fetchLocation();
	}

	/**
	 * Runs after the birthday picker. The list refreshes whether the birthday update succeeds or
	 * fails.
	 */
	private final BirthdayPickerFragment.OnBirthdaySetListener dateSetListener = new BirthdayPickerFragment.OnBirthdaySetListener() {
		@Override
		public void onBirthdaySet(int year, int month, int day) {
			SinglesApi.getInstance().updateBirthday(year, month, day, new SinglesApi.ResponseCallback() {
				@Override
				public void onSuccess(int statusCode, String response) {
					refreshOnlineUsers();
				}

				@Override
				public void onFailure(int statusCode, String response, Throwable ex) {
					refreshOnlineUsers();
				}
			});
		}
	};

	/**
	 * Archives all earlier responses on the server, then requests suggestions. If archiving fails,
	 * nothing reloads.
	 */
	private void refreshOnlineUsers() {
		SinglesApi.getInstance().archiveAllResponses(new SinglesApi.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				requestSuggestions();
			}

			@Override
			public void onFailure(int statusCode, String response, Throwable ex) {

			}
		});
	}

	/**
	 * Appends instead of replacing, so repeated requests grow the list, and offline entries are
	 * dropped. Each call rebuilds the grid with a new adapter instead of notifying the old one.
	 */
	private void addOnlineUsers(Suggestion[] onlineUsersArray)
	{
		for(int i = 0; i < onlineUsersArray.length; i++)
		{
			if(onlineUsersArray[i].isOnline())
			{
				onlineUsers.add(onlineUsersArray[i]);
			}
		}

		setupRecyclerView();
	}

	/**
	 * Unlike addOnlineUsers, this keeps every user whatever their online state and leaves the grid
	 * alone. It only swaps the list field.
	 */
	private void setOnlineUsers(Suggestion[] onlineUsersArray)
	{
		onlineUsers = new ArrayList<Suggestion>(Arrays.asList(onlineUsersArray));
	}

    private void setupRecyclerView()
    {
        recyclerView = findViewById(R.id.online_list_view);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Three columns per row.
        layoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OnlineAdapter(onlineUsers);
        recyclerView.setAdapter(adapter);

    }

	public void fetchCurrentUser()
	{
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Uses the same two auth headers as the like requests: the stored token and the user's
		// email.
		httpClient.addHeader("Authorization", "Token token=" + session.getAuthToken(this));
		httpClient.addHeader("X-User-Email", session.getEmail(this));
		httpClient.get(SinglesApi.getInstance().getBaseUrl() + "users/" + session.getUserId(this), new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {

				JSONObject userdata;

				try
				{
					// A parse failure anywhere below stops at that point with no message, leaving
					// later steps undone.
					String response = new String(data, "UTF-8");

					final JSONObject json = new JSONObject(response);
					userdata = json.getJSONObject("user");

					currentUser = new Suggestion(userdata);

					// A user with photos but no birthday gets the picker, whose listener reloads
					// the list. A user with no photos goes to the photo prompt instead, and the
					// task is cleared so this screen is not kept beneath it.
					if(currentUser.getPhotos().size() > 0)
					{
						if (!currentUser.hasBirthday()) {
							BirthdayPickerFragment fragment = new BirthdayPickerFragment();
							fragment.setListener(dateSetListener);
							fragment.show(getFragmentManager(), "datePickerTag");
						}
					}
					else
					{
						Intent photoprompt = new Intent(context, PhotoPromptActivity.class);
						photoprompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(photoprompt);
					}

					// Runs even after the photo prompt has started. A missing field gives null,
					// which is stored as is.
					final Date expiry = DateParser.optDate(userdata, "subscription_expires_at", null);
					session.setSubscriptionExpiry(OnlineActivity.this, expiry);
				}
				catch (JSONException e) {}
				catch (ParseException e) {}
				catch (UnsupportedEncodingException e) {}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable t) {}
		});
	}

	/**
	 * Returns true, so loadData takes the nearby-suggestions path.
	 */
	private boolean ensureSessionActive() {
		return true;
	}

	// Fetch all users (calls back to Activity when done)
	private void fetchAllUsers() {
		final long startTime = System.currentTimeMillis();

		// Results replace the list through setOnlineUsers, and errors are ignored.
		SinglesService.getInstance().fetchSuggestionsFromActivity(this, new SinglesService.SuggestionsCallback() {
			@Override
			public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable ex) {
			}

			@Override
			public void onSuggestions(final Suggestion[] suggestions) {
				setOnlineUsers(suggestions);
			}
		});
	}

	/**
	 * Every reload goes through here: start-up, an answered profile, and a successful result for
	 * request 9001.
	 */
	private void loadData() {
		if (ensureSessionActive()) {
			requestSuggestions(); // fetch nearest users
		}
		else {
			fetchAllUsers();
		}
	}

	// Fetch GPS location
	private void fetchLocation() {
		// The boolean argument is passed as false. Only a successful location continues the chain,
		// so on error nothing loads.
		SinglesService.getInstance().locateUser(this, false, new SinglesService.LocationCallback() {
			@Override
			public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable ex) {
			}

			@Override
			public void onLocation(Location location) {
				// Suggestions are requested before the current-user fetch, and the two requests
				// run independently.
				loadData();

				fetchCurrentUser();
			}
		});
	}

	// Fetch Potential suggestions to date
	private void requestSuggestions() {
		final long startTime = System.currentTimeMillis();

		final boolean wasEmpty = onlineUsers.isEmpty();
		loading = true;

		final ArrayList<Integer> ignoreIds = new ArrayList<Integer>();
		// Ids of users already answered on this device come first, then every user on screen, so
		// the server returns only people not yet shown or answered.
		ignoreIds.addAll(0, new UserPrefs().getOldIds(this));
		for (Suggestion onlineUser : onlineUsers) {
			ignoreIds.add(onlineUser.getId());
		}

		SinglesService.getInstance().fetchNearbySuggestions(this, ignoreIds, new SinglesService.SuggestionsCallback() {
			@Override
			public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable ex) {
				loading = false;
			}

			@Override
			public void onSuggestions(final Suggestion[] suggestions) {
				userCount = suggestions.length;
				loading = false;
				addOnlineUsers(suggestions);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Taken and cleared before the request code is checked, so any result, even a cancel, ends
		// the selection.
		final Suggestion user = selectedUser;
		selectedUser = null;

		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// A missing extra gives 0, which reaches the default branch and returns without
				// reloading.
				final int answer = data.getIntExtra("INTENT_KEY_ANSWER", 0);
				// Posts to the current thread's looper and acts 350 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						switch (answer) {
							case 1:
								likeUser(user);
								break;
							case 2:
								rejectUser(user);
								break;
							case 3:
								bookmarkUser(user);
								break;
							case 4:
								// Held again just for the call, since getCurrentSuggestion reads it.
								selectedUser = user;
								messageNowButtonPressed(null);
								selectedUser = null;
								break;
							case 5:
								superLikeUser(user);
								break;
							default:
								return;
						}
						// Clearing first empties the ids taken from onlineUsers, so the reload
						// excludes only the stored old ids. The adapter is told at once.
						onlineUsers.clear();
						adapter.notifyDataSetChanged();
						// Drops the grid's child views before loadData builds a new adapter.
						recyclerView.removeAllViews();
						loadData();
					}
				}, 350);
			}
		}
		else if (requestCode == 9001) {
			if (resultCode == RESULT_OK) {
				// This request code applies no answer. A successful result only reloads.
				loadData();
			}
		}
	}

	private void bookmarkUser(Suggestion user) {
		// Unlike like and super like, reject and bookmark do not add the id to the stored old ids
		// here.
		SinglesApi.getInstance().addBookmark(user.getId());
	}

	public void backButtonPressed(View view)
	{
		onBackPressed();
	}

	public void rejectUser(Suggestion user) {
		SinglesApi.getInstance().postResponse(false, user.getId());
	}

    public void superLikeUser(final Suggestion user) {

        final UserPrefs userPrefs = new UserPrefs();
        // Stored before the request is sent, so later suggestion requests exclude this user even
        // if the post fails.
        userPrefs.addOldId(this, user.getId());

        // Send API post request telling API that current_user likes user.getId()
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Authorization", "Token token=" + userPrefs.getAuthToken(this));
        httpClient.addHeader("X-User-Email", userPrefs.getEmail(this));
        try
        {
            JSONObject jsonObj = new JSONObject();
            JSONObject responseObj = new JSONObject();

            // The body is {"response":{"suggestion_id":id,"answer":"true","super":"true"}}, with
            // the flags sent as strings. likeUser sends the same body without "super".
            responseObj.put("suggestion_id", user.getId());
            responseObj.put("answer", "true");
            responseObj.put("super", "true");

            jsonObj.put("response", responseObj);

            ByteArrayEntity entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));

            httpClient.post(this, SinglesApi.getInstance().getBaseUrl() + "responses", entity, "application/json", new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] data)
                {
                    try {
                        String response = new String(data, "UTF-8");
                        final JSONObject json = new JSONObject(response);
                        // A reply without response.match throws. The exception is printed and
                        // ignored, so no match screen appears.
                        Boolean isMatch = json.getJSONObject("response").getBoolean("match");
                        if(isMatch)
                        {
                            // increment and save match counter for rating count
                            RaterManager.getInstance().markMatched(OnlineActivity.this);

                            Intent matchIntent = new Intent(OnlineActivity.this, MatchActivity.class);
                            // pass userId
                            matchIntent.putExtra("singles420.entrision.com.singles420.UserId", user.getId());

                            startActivity(matchIntent);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
                {
                }

            });
        } catch (Exception jsonException)
        {
            jsonException.printStackTrace();
        }
    }

	/**
	 * Follows the same flow as superLikeUser without the super flag: it stores the id as old,
	 * posts the response, and on a reported match it bumps the rating counter and opens the match
	 * screen for this user.
	 */
	public void likeUser(final Suggestion user) {
		final UserPrefs userPrefs = new UserPrefs();
		userPrefs.addOldId(this, user.getId());

		// Send API post request telling API that current_user likes user.getId()
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("Authorization", "Token token=" + userPrefs.getAuthToken(this));
		httpClient.addHeader("X-User-Email", userPrefs.getEmail(this));
		try
		{
			  JSONObject jsonObj = new JSONObject();
			  JSONObject responseObj = new JSONObject();

			  responseObj.put("suggestion_id", user.getId());
			  responseObj.put("answer", "true");

			  jsonObj.put("response", responseObj);

			  ByteArrayEntity entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));

			  httpClient.post(this, SinglesApi.getInstance().getBaseUrl() + "responses", entity, "application/json", new AsyncHttpResponseHandler()
			  {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data)
				{
					try {
						String response = new String(data, "UTF-8");
						final JSONObject json = new JSONObject(response);
						Boolean isMatch = json.getJSONObject("response").getBoolean("match");
						if(isMatch)
                        {
                            // increment and save match counter for rating count
                            RaterManager.getInstance().markMatched(OnlineActivity.this);

                            Intent matchIntent = new Intent(OnlineActivity.this, MatchActivity.class);
                            // pass userId
                            matchIntent.putExtra("singles420.entrision.com.singles420.UserId", user.getId());

                            startActivity(matchIntent);
                        }
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
				{
				}

			});
		} catch (Exception jsonException)
		{
			jsonException.printStackTrace();
		}
	}

	@Override
	protected Suggestion getCurrentSuggestion() {
		// Null except between a tap and its handled result, and briefly during answer 4.
		return selectedUser;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
	}

    public class OnlineAdapter extends RecyclerView.Adapter<OnlineAdapter.OnlineViewHolder>
    {
        private ArrayList<Suggestion> users;

        public class OnlineViewHolder extends RecyclerView.ViewHolder
        {
            public TextView nameText;
            public ImageView avatarView;
            ProgressWheel progressWheel;

            public OnlineViewHolder(View v)
            {
                super(v);
                nameText = v.findViewById(R.id.txt);
                avatarView = v.findViewById(R.id.onlineListAvatar);
                progressWheel = v.findViewById(R.id.progress_wheel);
            }
        }

        public OnlineAdapter(ArrayList<Suggestion> users)
        {
            this.users = users;
        }

        @Override
        public OnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_online_item, parent, false);

            OnlineViewHolder vh = new OnlineViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(OnlineViewHolder holder, final int position)
        {
            holder.nameText.setText(users.get(position).getName());
            final ProgressWheel wheel = holder.progressWheel;
            // Only the first photo is used, so each user shown needs at least one photo. The
            // placeholder shows while loading, and the progress wheel hides whether the load
            // succeeds or fails.
            Picasso.with(holder.avatarView.getContext()).load(users.get(position).getPhotos().get(0)).fit().centerCrop().placeholder(R.drawable.no_photo).into(holder.avatarView, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    wheel.setVisibility(View.GONE);
                }

                @Override
                public void onError()
                {
                    wheel.setVisibility(View.GONE);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position captured at bind time picks the user. The static field is set
                    // before the profile starts so that onActivityResult can act on it.
                    selectedUser = users.get(position);
                    final int id = users.get(position).getId();
                    final Context context = v.getContext();
                    final Intent intent = new Intent(context, ViewProfileActivity.class);
                    // Request code 100 is the code onActivityResult checks for an answer.
                    intent.putExtra("singles420.entrision.com.singles420.UserId", id);
                    ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
                    ((Activity) context).startActivityForResult(intent, 100);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

}
