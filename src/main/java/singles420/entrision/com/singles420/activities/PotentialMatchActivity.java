/*
 * Shows the signed-in user a one-column list of suggested profiles, fetched from the service in
 * pages, and sends the user's answer for each one. onCreate starts the bookmark fetch, the first
 * page load and the current-user check. Each page is added to a SuggestionAdapter whose swipe
 * removes and rejects a row. Tapping a row stores it in the static pendingSuggestion and opens its
 * profile for result 100; onActivityResult takes that suggestion back and, after a short delay,
 * likes, rejects, messages, bookmarks or super-likes it. Load errors go through getErrorMessage,
 * which also logs out on HTTP 403.
 */
package singles420.entrision.com.singles420.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import base.MessageNowActivity;

import premium.BirthdayPickerFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.core.ActivityTransitions;
import app.core.DateParser;
import app.core.RaterManager;

import model.Bookmark;

import swipe.SwipeAdapter;
import swipe.SwipeCallback;

import app.prefs.Suggestion;
import app.prefs.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import singles420.entrision.com.singles420.ChatListActivity;
import singles420.entrision.com.singles420.MatchActivity;
import singles420.entrision.com.singles420.PhotoPromptActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesApi;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.ViewProfileActivity;

public class PotentialMatchActivity extends MessageNowActivity  {

	/**
	 * Every suggestion received so far, including rows later swiped out of the adapter.
	 * loadNextPage sends its ids as the exclusion list, so a swiped-away profile is not fetched
	 * again. setSuggestions replaces it and appendSuggestions grows it.
	 */
	ArrayList<Suggestion> suggestions;
	/**
	 * Filled only by setBookmarks, which clears it before each refill.
	 */
	ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	RecyclerView recyclerView;
	LinearLayout loader;
	/**
	 * Static so the static SuggestionViewHolder can set it on a tap and onActivityResult can read
	 * it back when the profile screen returns.
	 */
	static Suggestion pendingSuggestion;
	LinearLayout noSuggestionsLayout;
	Suggestion currentUser;
	UserPrefs prefs = new UserPrefs();
	/**
	 * Set in onCreate before loadCurrentUser, whose response callback uses it to start
	 * PhotoPromptActivity.
	 */
	Context context;
	SuggestionAdapter adapter;
	/**
	 * Kept so the helper bound to an old adapter can be detached when a new adapter is installed.
	 */
	private ItemTouchHelper touchHelper;
    private final String tag = getClass().getSimpleName();

	private boolean loading = false;
	private int lastPageSize = 0;
	
	@Override
	protected Suggestion getCurrentSuggestion() {
		return pendingSuggestion;
	}

	public void backButtonPressed(View view) {
		onBackPressed();
	}

	/**
	 * Fetches users/<id> with the token and email headers and builds currentUser from the "user"
	 * object. With no photos, the user is sent to PhotoPromptActivity. With photos but no
	 * birthday, the birthday picker is shown. HTTP failures and parse errors are dropped, which
	 * leaves currentUser as it was.
	 */
	public void loadCurrentUser() {


		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("Authorization", "Token token="
				+ prefs.getAuthToken(this));
		client.addHeader("X-User-Email", prefs.getEmail(this));

		String url = SinglesApi.getInstance().getBaseUrl() + "users/" + prefs.getUserId(this);


		client.get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response;
						try {
							response = new String(responseBody, "UTF-8");
							JSONObject responseObject = new JSONObject(response);
							JSONObject attributes = responseObject.getJSONObject("user");
							currentUser = new Suggestion(attributes);
							if (currentUser.getPhotos().size() > 0) {
								if (!currentUser.hasBirthday()) {
									BirthdayPickerFragment birthdayPicker = new BirthdayPickerFragment();
									birthdayPicker.setListener(birthdayListener);
									birthdayPicker.show(getFragmentManager(), "datePickerTag");
								}
							} else {
								Intent intent = new Intent(context, PhotoPromptActivity.class);
								// Clearing the task makes the photo prompt replace this screen and
								// the whole back stack, so Back cannot return to the list.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
										Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(intent);
							}

							// Runs after either branch, so the subscription expiry is saved
							// whether or not the user has photos.
							Date expires_at = DateParser.optDate(attributes, "subscription_expires_at", null);
							prefs.setSubscriptionExpiry(PotentialMatchActivity.this, expires_at);
						} catch (JSONException e) {

						} catch (ParseException e) {
						} catch (UnsupportedEncodingException e) {
						}
					}
				});
	}

	/**
	 * Sends the picked date to the server. Success and failure both end in archiveAndReload, so
	 * the list is rebuilt either way.
	 */
	private final BirthdayPickerFragment.OnBirthdaySetListener birthdayListener = new BirthdayPickerFragment.OnBirthdaySetListener() {

		@Override
		public void onBirthdaySet(int year, int month, int day) {

			SinglesApi.getInstance().updateBirthday(year, month, day, new SinglesApi.ResponseCallback() {
				@Override
				public void onSuccess(int statusCode, String content) {
					archiveAndReload();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					archiveAndReload();
				}
			});
		}
	};

	/**
	 * Posts a "no" answer for the suggestion. Unlike the like paths, it neither records the id
	 * with addOldId nor reads the server reply.
	 */
	public void rejectSuggestion(Suggestion suggestion) {

		boolean doesLike = false;

		SinglesApi.getInstance().postResponse(doesLike, suggestion.getId());
	}

	/**
	 * Same request as likeSuggestion plus a "super" flag. The id is recorded with addOldId before
	 * the request, so it stays recorded even if the post fails.
	 */
	public void superLike(final Suggestion suggestion) {

		UserPrefs prefs = new UserPrefs();
		prefs.addOldId(this, suggestion.getId());

		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("Authorization", "Token token="
				+ prefs.getAuthToken(this));

		client.addHeader("X-User-Email", prefs.getEmail(this));
		JSONObject messageJson;

		try {
			JSONObject json = new JSONObject();
			messageJson = new JSONObject();

			messageJson.put("suggestion_id", suggestion.getId());
			messageJson.put("answer", "true");
			messageJson.put("super", "true");

			json.put("response", messageJson);

			ByteArrayEntity entity;
			// For suggestion id 42 the body is
			// {"response":{"suggestion_id":42,"answer":"true","super":"true"}}; the flags go as
			// strings, not JSON booleans.
			entity = new ByteArrayEntity(json.toString().getBytes(
					"UTF-8"));

			client.post(this,
					SinglesApi.getInstance().getBaseUrl()
							+ "responses",
					entity, "application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String response = new String(
										responseBody, "UTF-8");
								JSONObject responseObject = new JSONObject(
										response);
								JSONObject responseAttributes = responseObject
										.getJSONObject("response");
								// getBoolean throws if "match" is missing. The catch below then
								// swallows it and no match screen opens.
								Boolean match = responseAttributes
										.getBoolean("match");

								if (match) {
									RaterManager.getInstance().markMatched(PotentialMatchActivity.this);

									Intent intent = new Intent(PotentialMatchActivity.this, MatchActivity.class);
									// Same extra key that SuggestionViewHolder.onClick uses to
									// pass a user id to ViewProfileActivity.
									intent.putExtra("singles420.entrision.com.singles420.UserId", suggestion.getId());
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the id with addOldId, then posts a "yes" answer to the responses endpoint. When the
	 * reply's response.match is true, it marks the match with RaterManager and opens MatchActivity
	 * for that user.
	 */
	public void likeSuggestion(final Suggestion suggestion) {


		UserPrefs prefs = new UserPrefs();
		prefs.addOldId(this, suggestion.getId());

		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(this));

		client.addHeader("X-User-Email", prefs.getEmail(this));
		JSONObject messageJson;

		try {
			JSONObject json = new JSONObject();
			messageJson = new JSONObject();

			messageJson.put("suggestion_id", suggestion.getId());
			messageJson.put("answer", "true");

			json.put("response", messageJson);

			ByteArrayEntity entity;
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));

			client.post(
					this,
					SinglesApi.getInstance().getBaseUrl() + "responses",
					entity, "application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String response = new String(
										responseBody, "UTF-8");
								JSONObject responseObject = new JSONObject(
										response);
								JSONObject responseAttributes = responseObject
										.getJSONObject("response");
								Boolean match = responseAttributes
										.getBoolean("match");

								if (match) {
									RaterManager.getInstance().markMatched(PotentialMatchActivity.this);

									Intent intent = new Intent(PotentialMatchActivity.this, MatchActivity.class);
									intent.putExtra("singles420.entrision.com.singles420.UserId", suggestion.getId());
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void chatButtonPressed(View view) {
		// Set before the start so ChatListActivity reads the flag on this launch. REORDER_TO_FRONT
		// brings an existing chat list forward instead of stacking a new one.
		ChatListActivity.isTopLevel = true;

		Intent intent = new Intent(this, ChatListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ActivityTransitions.putTransition(intent,
				ActivityTransitions.Transition.SLIDE_LEFT);
		startActivity(intent);


	}

	/**
	 * Returns true only when Play Services reports SUCCESS. A user-resolvable error shows the
	 * platform dialog with request code 9000; any other error finishes this activity. Both failure
	 * cases return false, so onCreate skips device registration.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						9000).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	public void showNoSuggestions() {
		loader.setVisibility(View.GONE);
		noSuggestionsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Read and cleared before the request code is checked, so any returning result clears the
		// shared field. The local copy survives for the delayed action.
		final Suggestion suggestion = pendingSuggestion;
		pendingSuggestion = null;

		// 100 is the request code SuggestionViewHolder.onClick uses for the profile screen.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// Answer codes: 1 like, 2 reject, 3 bookmark, 4 message now, 5 super like. A
				// missing extra gives 0, which falls to default and does nothing.
				final int answer = data.getIntExtra(
						"INTENT_KEY_ANSWER", 0);
				// The action runs 350 ms later on this thread's looper, using the captured local
				// suggestion rather than the already-cleared field.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						switch (answer) {
						case 1:
							likeSuggestion(suggestion);
							break;
						case 2:
							rejectSuggestion(suggestion);
							break;
						case 4:
							// Held again just for the call, since getCurrentSuggestion reads it.
							pendingSuggestion = suggestion;
							messageNowButtonPressed(null);
							pendingSuggestion = null;
							break;
						case 3:
							bookmarkSuggestion(suggestion);
							break;
						case 5:
							superLike(suggestion);
							break;
						default:
							break;
						}
					}
				}, 350);
			}
		} else if (requestCode == 9001) {
			if (resultCode == RESULT_OK) {
				refreshSuggestions();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.applyTransition(this,
				ActivityTransitions.Transition.SLIDE_RIGHT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_potential_matchs);
		
		recyclerView = findViewById(R.id.potentials_list_view);
		// A span count of 1 lays the grid out as a single column.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(layoutManager);
		loader = findViewById(R.id.loader);
		// Must be created before refreshSuggestions, because loadNextPage iterates it to build the
		// exclusion list.
		suggestions = new ArrayList<Suggestion>();
		noSuggestionsLayout = findViewById(R.id.no_suggestions_found_layout);
		context = this;
		
		loadBookmarks();
		refreshSuggestions();
		loadCurrentUser();
		
		if (checkPlayServices()) {
			SinglesService.getInstance().ensureDeviceRegistered(this, true);
		}

		ActivityTransitions.applyIntentTransition(getIntent(), this);
		RaterManager.getInstance().initialize(this);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		ActivityTransitions.applyIntentTransition(newIntent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * Takes the same branch as refreshSuggestions, except the fallback archives all responses
	 * first.
	 */
	public void reloadButtonTapped(View view) {
		if (isConnected()) {
			loadNextPage();
		} else {
			archiveAndReload();
		}
	}

	private boolean isConnected() {
		return true;
	}

	/**
	 * Shows the loader, asks the server to archive every response, then loads a fresh list that
	 * replaces the current one through setSuggestions. On failure, only the loader is hidden.
	 */
	private void archiveAndReload() {
		showLoader();
		SinglesApi.getInstance().archiveAllResponses(new SinglesApi.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				loadSuggestions();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showError("Oops! Something went wrong. Please try again in a few minutes.");
			}
		});
	}

	/**
	 * Works on its own list rather than the activity's suggestions field, so a swipe shortens only
	 * what is shown. removeAt is the SwipeAdapter entry point.
	 */
	public class SuggestionAdapter extends
	RecyclerView.Adapter<SuggestionViewHolder> implements SwipeAdapter {
		private ArrayList<Suggestion> items;

		public SuggestionAdapter(ArrayList<Suggestion> items) {
			this.items = items;
		}

		@Override
		public SuggestionViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_chat_list_cell, parent, false);
			SuggestionViewHolder pvh = new SuggestionViewHolder(v);
			return pvh;
		}

		@Override
		public void onBindViewHolder(SuggestionViewHolder holder,
				int position) {
			holder.bind(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		// A swiped-away suggestion is removed and rejected
		@Override
		public void removeAt(int position) {
			Suggestion s = items.get(position);
			// The item is removed before notifyItemRemoved so the count RecyclerView sees matches
			// the list. The reject is sent only after the row is gone.
			items.remove(position);
			notifyItemRemoved(position);
			rejectSuggestion(s);
		}
	}

	/**
	 * Reuses the chat list cell layout and hides its comment-count view.
	 */
	static class SuggestionViewHolder extends
	RecyclerView.ViewHolder implements
	View.OnClickListener {

		TextView nameView;
		ImageView avatarView;
		TextView commentCountView;
		ProgressWheel progress;

		Suggestion suggestion;

		public SuggestionViewHolder(View v) {
			super(v);
			nameView = v.findViewById(R.id.chatListName);
			avatarView = v.findViewById(R.id.chatListAvatar);
			commentCountView = (TextView) v
					.findViewById(R.id.chatListCommentCount);
			progress = v.findViewById(R.id.progress_wheel);
			v.setOnClickListener(this);
		}

		public void bind(Suggestion s) {
			this.suggestion = s;
			nameView.setText(s.getName());
			commentCountView.setVisibility(View.GONE);

			// Only the first photo is shown. The progress wheel is hidden on a successful load
			// only, so after a failed load the placeholder shows with the wheel still visible.
			if (!suggestion.getPhotos().isEmpty()) {
				final ProgressWheel wheel = progress;
				String photoUrl = suggestion.getPhotos().get(0);
					Picasso.with(avatarView.getContext())
					.load(photoUrl).fit().centerCrop()
					.placeholder(R.drawable.no_photo)
					.into(avatarView, new Callback() {
						@Override
						public void onSuccess() {
							wheel.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
						}
					});
			} else {
				avatarView.setImageResource(R.drawable.no_photo);
				progress.setVisibility(View.GONE);
			}

		}

		@Override
		public void onClick(View v) {
			int userId = suggestion.getId();
			// Stored before the profile starts, so onActivityResult can recover which suggestion
			// the answer is for.
			pendingSuggestion = suggestion;

				Context context = v.getContext();
				Intent i = new Intent(context, ViewProfileActivity.class);
				i.putExtra("singles420.entrision.com.singles420.UserId", userId);
				ActivityTransitions.putTransition(i,
						ActivityTransitions.Transition.ZOOM_ENTER);
				((Activity) context).startActivityForResult(i, 100);
			}
		}

	/**
	 * Replaces the full list. The adapter gets a copy, so swipes never shrink the suggestions
	 * field. An empty array shows the empty layout and leaves any earlier adapter in place.
	 */
	private void setSuggestions(Suggestion[] newSuggestions) {
		suggestions = new ArrayList<Suggestion>(Arrays.asList(newSuggestions));
		if (suggestions.size() > 0) {
			adapter = new SuggestionAdapter(new ArrayList<>(suggestions));
			recyclerView.setAdapter(adapter);
			SwipeCallback swipeCallback = new SwipeCallback(adapter);
			// The old adapter's helper is detached, so swipes act on this adapter alone.
			if (touchHelper != null) touchHelper.attachToRecyclerView(null);
			touchHelper = new ItemTouchHelper(swipeCallback);
			touchHelper.attachToRecyclerView(recyclerView);
		} else {
			showNoSuggestions();
		}
		
	}

	/**
	 * Adds to the list and rebuilds the adapter from the items it still shows plus the new page,
	 * so the grid then shows the old and new items together, without those swiped away.
	 */
	private void appendSuggestions(Suggestion[] newSuggestions) {
		suggestions.addAll(Arrays.asList(newSuggestions));
		if (suggestions.size() > 0) {
			// Example: the adapter shows A and B after C was swiped away, and suggestions holds A,
			// B, C. A page with D and E makes suggestions A–E and the new adapter A, B, D, E.
			ArrayList<Suggestion> v = adapter != null ? new ArrayList<>(adapter.items) : new ArrayList<Suggestion>();
			v.addAll(Arrays.asList(newSuggestions));
			adapter = new SuggestionAdapter(v);
			recyclerView.setAdapter(adapter);
			SwipeCallback swipeCallback = new SwipeCallback(adapter);
			// The old adapter's helper is detached, so swipes act on this adapter alone.
			if (touchHelper != null) touchHelper.attachToRecyclerView(null);
			touchHelper = new ItemTouchHelper(swipeCallback);
			touchHelper.attachToRecyclerView(recyclerView);
		} else {
			showNoSuggestions();
		}
	}

	private void setBookmarks(Bookmark[] newBookmarks) {
		bookmarks.clear();
		bookmarks.addAll(Arrays.asList(newBookmarks));
	}

	/**
	 * Errors are ignored, which leaves the bookmarks list as it was.
	 */
	private void loadBookmarks() {
		SinglesService.getInstance().fetchBookmarks(new SinglesService.BookmarksCallback() {
			@Override
			public void onBookmarks(Bookmark[] bookmarks) {
				setBookmarks(bookmarks);
			}

			@Override
			public void onError(SinglesService.ErrorType errorType, int code, String content, Throwable error) {

			}
		});
	}

	/**
	 * Maps the error type to a message, with GPS and LOCATION_SETTINGS_STATUS sharing one. A 403
	 * of any type also logs out and restarts the app once logout completes. The message is still
	 * returned, so the caller shows it either way.
	 */
	private String getErrorMessage(SinglesService.ErrorType errorType, int code, String content, Throwable error) {
		String errorMessage;
		switch (errorType) {
			case LOCATION_PERMISSIONS:
				errorMessage = "Oops! 420 Singles needs permission to access your location to show you singles in your area.";
				break;
			case GOOGLE_PLAY_SERVICES_UNAVAILABLE:
				errorMessage = "Oops! Google Play Services must be enabled.";
				break;
			case GPS:
			case LOCATION_SETTINGS_STATUS:
				errorMessage = "Oops! We were unable to get your current location. Please check that your device location services are enabled.";
				break;
			case HTTP:
				errorMessage = "Oops! Something went wrong connecting to 420Singles. Please try again in a few minutes.";
				break;
			default:
				errorMessage = "Oops! Something went wrong.";
				break;
		}

		if (code == HttpURLConnection.HTTP_FORBIDDEN) {
			SinglesService.getInstance().logout(this, new SinglesService.CompletionCallback() {
				@Override
				public void onComplete() {
					// And send user back to splash/login screen
					SplashActivity.restartApp(PotentialMatchActivity.this);
				}
			});
		}

		return errorMessage;
	}

	/**
	 * Full reload: the result replaces the list through setSuggestions, and the loader is hidden
	 * only after the adapter is set.
	 */
	private void loadSuggestions() {
		final long startTime = System.currentTimeMillis();
		SinglesService.getInstance().fetchSuggestionsFromActivity(this, new SinglesService.SuggestionsCallback() {
			@Override
			public void onSuggestions(Suggestion[] suggestions) {
				setSuggestions(suggestions);
				loader.setVisibility(View.GONE);
				trackLoad(suggestions.length, startTime);
			}

			@Override
			public void onError(SinglesService.ErrorType errorType, int code, String content, Throwable error) {
				String errorMessage = getErrorMessage(errorType, code, content, error);
				showError(errorMessage);
			}
		});
	}

	/**
	 * Elapsed milliseconds are measured from the startTime taken when the request began.
	 */
	private void trackLoad(final int numberOfPotentialMatchs, final long startTime) {
		final long elapsed;
		elapsed = System.currentTimeMillis() - startTime;
	}

	/**
	 * Sends the id of every suggestion received so far as exceptIds; holding ids 3 and 7 sends [3,
	 * 7]. wasEmpty is taken before the request, so trackLoad runs for the first page only.
	 */
	private void loadNextPage() {
		final long startTime = System.currentTimeMillis();
		final boolean wasEmpty = suggestions.isEmpty();
		loading = true;
		showLoader();

		final ArrayList<Integer> exceptIds = new ArrayList<>();
		for (Suggestion suggestion : suggestions) {
			exceptIds.add(suggestion.getId());
		}

		SinglesService.getInstance().fetchNearbyPotentials(this, exceptIds, new SinglesService.SuggestionsCallback() {
			@Override
			public void onSuggestions(Suggestion[] suggestions) {
				// Inside onSuggestions, "suggestions" is the received page, which shadows the
				// field; in onError below, the name refers to the activity field.
				Log.d(tag, "Received " + suggestions.length + " suggestions in next page");
				if (wasEmpty) {
					trackLoad(suggestions.length, startTime);
				}

				lastPageSize = suggestions.length;
				loading = false;
				loader.setVisibility(View.GONE);
				appendSuggestions(suggestions);
			}

			@Override
			public void onError(SinglesService.ErrorType errorType, int code, String content, Throwable error) {
				loading = false;
				loader.setVisibility(View.GONE);
				String errorMessage = getErrorMessage(errorType, code, content, error);
				// The error is shown only when nothing has loaded yet; a failed later page keeps
				// the current rows.
				if (suggestions.isEmpty()) {
					showError(errorMessage);
				}
			}
		});
	}

	private void refreshSuggestions() {
		if (isConnected()) {
			loadNextPage();
		} else {
			loadSuggestions();
		}
	}

	private void bookmarkSuggestion(Suggestion s) {
		// Only the server is told; the local bookmarks list is not updated until loadBookmarks
		// runs again.
		SinglesApi.getInstance().addBookmark(s.getId());
	}

	private void showError(String message) {
		loader.setVisibility(View.GONE);
	}

	private void showLoader() {
		// Hiding the empty layout first keeps it from showing together with the loader.
		noSuggestionsLayout.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
	}

}
