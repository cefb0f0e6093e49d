/*
 * Drives a swipe screen that shows nearby suggested people as a card stack. The user can pass,
 * like, super-like or save each card, and more pages are fetched as the stack runs low. Startup
 * locates the user, then loads a page of suggestions and the current user's profile, while
 * bookmarks load alongside to pick the save button's icon. The suggestions list is shared by the
 * card adapter, the page loader and the swipe callbacks: its head is treated as the top card, each
 * swipe removes the head, and page requests send the IDs already held or stored as old. Loader,
 * error, empty-state and card panels are switched by the show methods as requests finish.
 */
package singles420.entrision.com.singles420;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import base.MessageNowActivity;
import app.core.ActivityTransitions;
import app.core.DateParser;
import app.core.NetworkUtils;
import app.core.RaterManager;
import app.prefs.Suggestion;
import app.prefs.SuggestionCardAdapter;
import app.prefs.UserPrefs;
import model.Bookmark;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import swipe.CardExitCallback;
import swipe.SwipeDirections;
import checks.Asserts;
import premium.BirthdayPickerFragment;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import singles420.entrision.com.singles420.activities.NewSettingsActivity;
import singles420.entrision.com.singles420.activities.SplashActivity;
import singles420.entrision.com.singles420.views.ActionButton;
import android.provider.Settings;

public class SinglesActivity extends MessageNowActivity {
    /**
     * Created on the first showSuggestionCards call and reused afterwards; it reads the
     * suggestions list, so it must be repointed whenever that field is replaced.
     */
    SuggestionCardAdapter cardAdapter;
    /**
     * Filled by fetchCurrentUser; while null, reloadButtonTapped restarts the location step
     * instead of offering a refresh.
     */
    Suggestion currentUser;
    /**
     * Shared queue of cards, head first: getCurrentSuggestion, infoButtonPressed and the
     * bookmark-icon check all read index 0, and removeFirstObjectInAdapter drops it after each
     * swipe.
     */
    ArrayList<Suggestion> suggestions;
    SwipeFlingAdapterView cardStack;

    ActionButton bookmarkButton;
    ActionButton noButton;
    ActionButton yesButton;
    ActionButton superButton;
    ActionButton messageNowButton;

    Button openSettingsButton;
    /**
     * Set to this in onCreate and used to start the photo prompt from inside the HTTP callback.
     */
    Context context;

    private final String tag = this.getClass().getSimpleName();

    /**
     * Bookmarks fetched once by loadSavedSuggestions; compared by suggestion ID against the top
     * card to choose the bookmark icon.
     */
    ArrayList<Bookmark> savedSuggestions = new ArrayList<>();

    /**
     * Preference accessor for auth token, email, user ID and education-step flags, used by the
     * swipe dialogs and fetchCurrentUser.
     */
    UserPrefs session = new UserPrefs();


    /**
     * True while a page request is in flight; it stops needsMoreSuggestions from asking for
     * another page and stops the empty state from showing while results may still arrive.
     */
    private boolean loadingPage = false;
    /**
     * Size of the most recently received page; needsMoreSuggestions uses it to scale the refill
     * threshold.
     */
    private int lastPageSize = 0;

    private void recordLoadTime (int numberOfSuggestions, long startTime) {
        System.currentTimeMillis();
    }

    /**
     * Archives all of the user's past responses on the server, then loads a fresh page; on failure
     * it shows an error without the settings button, because a settings change won't help.
     */
    private void refreshSuggestions() {
        showLoader();
        // loadNextPage runs only after the archive call succeeds, so the next page request reaches
        // the server after the archive call has returned.
        SinglesApi.getInstance().archiveAllResponses(new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int httpStatusCode, String response) {
                loadNextPage();
            }

            @Override
            public void onFailure(int httpStatusCode, String response, Throwable t) {
                showError("Oops! Something went wrong. Please try again in a few minutes.", false);
            }
        });
    }

    /**
     * Returns true only when Play Services is ready. A resolvable problem shows the platform's
     * fix-it dialog, and an unresolvable one closes the activity; both return false, so onCreate
     * skips device registration.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int availability = api.isGooglePlayServicesAvailable(this);
        if (availability != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(availability)) {
                api.getErrorDialog(this, availability, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Adds a page to the end of the existing queue, keeping the cards already on screen, then
     * redraws the cards or shows the empty state if nothing is queued at all.
     */
    private void appendSuggestions(Suggestion[] globalResults) {
        suggestions.addAll(Arrays.asList(globalResults));
        if (suggestions.size() > 0)
            showSuggestionCards();
        else
            showNoSuggestions();
    }

    /**
     * Replaces the list object rather than clearing it; showSuggestionCards then repoints an
     * existing adapter at the new list through its else branch.
     */
    private void setSuggestions(Suggestion[] globalResults) {
        suggestions = new ArrayList<>(Arrays.asList(globalResults));
        if (suggestions.size() > 0)
            showSuggestionCards();
        else
            showNoSuggestions();
    }

    /**
     * Clears before adding so a repeated fetch replaces the bookmark list instead of duplicating
     * entries.
     */
    private void setSavedSuggestions(Bookmark[] bookmarkArray) {
        savedSuggestions.clear();
        savedSuggestions.addAll(Arrays.asList(bookmarkArray));
    }

    /**
     * Runs alongside the location and suggestions requests started in onCreate; both outcomes hide
     * the loader, and an error leaves savedSuggestions empty, so every card then gets the plain
     * bookmark icon.
     */
    private void loadSavedSuggestions() {
        SinglesService.getInstance().fetchBookmarks(new SinglesService.BookmarksCallback() {
            @Override
            public void onError(SinglesService.ErrorType type, int statusCode, String response, Throwable exception) {
                loaderLayout.setVisibility(View.GONE);
            }

            @Override
            public void onBookmarks(Bookmark[] suggestions) {
                setSavedSuggestions(suggestions);

                loaderLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps the error type to user-facing text: GPS and LOCATION_SETTINGS_STATUS fall through with
     * the default location message, and unlisted types get a generic one.
     */
    private String getLocationErrorMessage(SinglesService.ErrorType type, int statusCode, String response, Throwable exception) {
        String message = "Oops! We were unable to get your current location. Please check that your device location services are enabled.";
        switch (type) {
            case GOOGLE_PLAY_SERVICES_UNAVAILABLE:
                message = "Oops! Google Play Services must be enabled.";
                break;
            case LOCATION_PERMISSIONS:
                message = "Oops! 420 Singles needs permission to access your location to show you singles in your area.";
                break;
            case GPS:
            case LOCATION_SETTINGS_STATUS:
                break;
            case HTTP:
                message = "Oops! Something went wrong connecting to 420Singles. Please try again in a few minutes.";
                break;
            default:
                message = "Oops! Something went wrong.";
                break;
        }
        // A 403 status logs the user out and restarts the app from the splash screen, whatever the
        // error type; the message is still returned and shown meanwhile.
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            SinglesService.getInstance().logout(SinglesActivity.this, new SinglesService.CompletionCallback() {
                @Override
                public void onComplete() {
                    SplashActivity.restartApp(SinglesActivity.this);
                }
            });
        }
        return message;
    }

    /**
     * Returns true, so refreshIfReady always takes the loadNextPage branch and
     * removeFirstObjectInAdapter depends only on needsMoreSuggestions.
     */
    private boolean checkSession() {
        return true;
    }

    /**
     * Replaces the whole queue with the fetched suggestions rather than appending, and reports
     * errors through getLocationErrorMessage without the settings button.
     */
    private void loadInitialSuggestions() {
        final long startTime = System.currentTimeMillis();
        SinglesService.getInstance().fetchSuggestionsFromActivity(this, new SinglesService.SuggestionsCallback() {
            @Override
            public void onError(SinglesService.ErrorType type, int statusCode, String response, Throwable exception) {
                String message = getLocationErrorMessage(type, statusCode, response, exception);
                showError(message, false);
            }

            @Override
            public void onSuggestions(Suggestion[] suggestions) {
                setSuggestions(suggestions);
                loaderLayout.setVisibility(View.GONE);
                recordLoadTime(suggestions.length, startTime);
            }
        });
    }

    /**
     * Entry point after onCreate: a successful location fix starts both the suggestion page load
     * and the current-user fetch; any error shows the settings button, which opens the device's
     * location settings.
     */
    private void requestLocation() {
        SinglesService.getInstance().locateUser(this, false, new SinglesService.LocationCallback() {
            @Override
            public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable throwable) {
                showError("Location permission is not enabled. Please enable it in device settings and try again.", true);

            }

            @Override
            public void onLocation(Location location) {
                refreshIfReady();
                fetchCurrentUser();
            }
        });
    }

    /**
     * Requests the next page of nearby suggestions, excluding every ID the server should not
     * repeat: old IDs kept in preferences, followed by the IDs still queued. With old IDs [7, 9]
     * and queued cards 12 and 15, the request sends [7, 9, 12, 15].
     */
    private void loadNextPage() {
        final long startTime = System.currentTimeMillis();
        // Captured before the request so the callback knows whether this was the first page even
        // after the queue changes.
        final boolean isInitial = suggestions.isEmpty();
        // Set before the request starts; both callbacks reset it, so a failure can't block later
        // page loads.
        loadingPage = true;
        showLoader();
        ArrayList<Integer> suggestedIds = new ArrayList<>();
        UserPrefs session = new UserPrefs();
        suggestedIds.addAll(0, session.getOldIds(this));
        for (Suggestion suggestion : suggestions) {
            suggestedIds.add(suggestion.getId());
        }
        SinglesService.getInstance().fetchNearbySuggestions(this, suggestedIds, new SinglesService.SuggestionsCallback() {
            @Override
            public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable throwable) {
                loadingPage = false;
                loaderLayout.setVisibility(View.GONE);
                String message = getLocationErrorMessage(errorType, statusCode, response, throwable);
                // An error is shown only when there are no cards left; with cards still queued, a
                // failed refill is logged nowhere and the user keeps swiping.
                if (suggestions.isEmpty()) {
                    showError(message, true);
                }
            }

            @Override
            public void onSuggestions(Suggestion[] suggestions) {
                Log.d(tag, "Received " + suggestions.length + " suggestions in next page");
                if (isInitial) {
                    recordLoadTime(suggestions.length, startTime);
                }
                lastPageSize = suggestions.length;
                loadingPage = false;
                loaderLayout.setVisibility(View.GONE);
                // Shows the action-button row, which onCreate hides until the first page arrives.
                setButtonsVisibility(View.VISIBLE);
                appendSuggestions(suggestions);
            }
        });
    }

    /**
     * Runs after a location fix and after a settings return with request code 9001.
     */
    private void refreshIfReady() {
        if (checkSession()) {
            loadNextPage();
        } else {
            loadInitialSuggestions();
        }
    }

    /**
     * True when no load is running and fewer cards remain than half the last page, with a floor of
     * 4. A last page of 20 gives a limit of 10, so loading starts at 9 cards left; a page of 5 or
     * of 0 gives max(2, 4) or max(0, 4), a limit of 4.
     */
    private boolean needsMoreSuggestions() {
        if (loadingPage) {
            return false;
        }
        int limit = Math.max(lastPageSize / 2, 4);
        return suggestions.size() < limit;
    }

    /**
     * Sends the bookmark to the server only; savedSuggestions is not updated here and is filled
     * only by loadSavedSuggestions.
     */
    private void saveForLater(Suggestion suggestion) {
        SinglesApi.getInstance().addBookmark(suggestion.getId());
    }

    /**
     * Supplies the top card to the base activity; null when the queue is empty.
     */
    @Override
    protected Suggestion getCurrentSuggestion() {
        if (suggestions.isEmpty()) {
            return null;
        }
        return suggestions.get(0);
    }

    /**
     * Toggles the whole row; the individual buttons are toggled separately by showSuggestionCards
     * and showNoSuggestions.
     */
    private void setButtonsVisibility(int visibility) {
        buttonsLayout.setVisibility(visibility);
    }

    LinearLayout noSuggestionsLayout;
    LinearLayout buttonsLayout;
    LinearLayout loaderLayout;
    LinearLayout errorMessageLayout;
    TextView errorMessageText;

    /**
     * Replaces the loader with the error panel; showSettings reveals the button that opens
     * location settings, for errors the user can fix there.
     */
    private void showError(String message, Boolean showSettings) {
        loaderLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.VISIBLE);
        errorMessageText.setText(message);
        if (showSettings) {
            openSettingsButton.setVisibility(View.VISIBLE);
        } else {
            openSettingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty and error panels so a retry starts from a clean loader view.
     */
    private void showLoader() {
        loaderLayout.setVisibility(View.VISIBLE);
        noSuggestionsLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.GONE);
    }


    /**
     * Requires a card. It triggers a downward exit on the top card, which goes through
     * onCardExitRequest's save-for-later dialog and then saveForLater in onCardExit.
     */
    public void bookmarkButtonPressed(final View view) {
        if (suggestions.isEmpty()) {
            return;
        }
        cardStack.getTopCardListener().selectDown();
    }

    /**
     * Redraws the card area from the suggestions list and switches the panels from empty-state to
     * cards. The first call builds the adapter and the swipe, exit and tap listeners; later calls
     * reuse them.
     */
    public void showSuggestionCards() {
        if (!suggestions.isEmpty()) {
            int i = 0;
            // Linear search for the top card's ID among bookmarks. If the loop ends with i equal
            // to the bookmark count the card is not saved: it gets the bookmark icon with
            // animation on. A match gets the new_save icon with animation off; with three
            // bookmarks and a match at index 1, i stays 1.
            while (i < savedSuggestions.size()) {
                if (savedSuggestions.get(i).getSuggestion().getId() == suggestions.get(0).getId()) {
                    break;
                }
                i++;
            }
            bookmarkButton.setIconResource(i == savedSuggestions.size() ? R.drawable.bookmark : R.drawable.new_save);
            bookmarkButton.setAnimationEnabled(i == savedSuggestions.size());
        }

        noSuggestionsLayout.setVisibility(View.GONE);

        cardStack.setVisibility(View.VISIBLE);

        buttonsLayout.setVisibility(View.VISIBLE);

        bookmarkButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
        yesButton.setVisibility(View.VISIBLE);
        superButton.setVisibility(View.VISIBLE);
        messageNowButton.setVisibility(View.VISIBLE);

        if (cardAdapter == null) {
            cardAdapter = new SuggestionCardAdapter(this, R.layout.fragment_suggestion_view, suggestions);
            cardStack.setAdapter(cardAdapter);
            cardStack.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                @Override
                public void onCardExitRequest(int direction, Object data, final CardExitCallback exitCallback) {
                    Suggestion suggestion = (Suggestion) data;
                    String name = suggestion.getName();

                    Log.v(tag, "Swiped " + direction + " on " + suggestion.getName() + " (" + suggestion.getId() + ")");

                    // Education step index: 0 for pass (left), 1 for like (right), 2 for save
                    // (down); it selects which first-use explanation flag is checked.
                    int stepType = 0;

                    String alertTitle;
                    String alertMessage;
                    String alertConfirmTitle;

                    // Falls back to a generic string so the alert text never reads with an empty
                    // or null name.
                    if (name == null || name.isEmpty()) {
                        name = getString(R.string.this_person);
                    }

                    if (SwipeDirections.isLeft(direction)) {
                        alertTitle = getString(R.string.not_interested_alert_title);
                        alertMessage = getString(R.string.not_interested_alert_message, name);
                        alertConfirmTitle = getString(R.string.not_interested_alert_confirm_title);
                    } else if (SwipeDirections.isRight(direction)) {
                        alertTitle = getString(R.string.like_alert_title);
                        alertMessage = getString(R.string.like_alert_message, name);
                        alertConfirmTitle = getString(R.string.like_alert_confirm_title);
                        stepType = 1;
                    } else if (SwipeDirections.isDown(direction)) {
                        alertTitle = getString(R.string.save_for_later_alert_title);
                        alertMessage = getString(R.string.save_for_later_alert_message, name);
                        alertConfirmTitle = getString(R.string.save_for_later_alert_confirm_title);
                        stepType = 2;
                    } else {
                        Asserts.fail("Invalid card exit direction");
                        exitCallback.exit(direction, false);
                        return;
                    }

                    // show dialog on first send of certain actions

                    if (session.isEducationStepDone(SinglesActivity.this, stepType)) {
                        exitCallback.exit(direction, true);
                    } else {
                        // The step is marked done before the dialog appears, so even a Cancel
                        // means the explanation is not shown again for this action.
                        session.markEducationStepDone(SinglesActivity.this, stepType);

                        AlertDialog.Builder builder = new AlertDialog.Builder(SinglesActivity.this);
                                        AlertDialog dialog = builder

                                .setTitle(alertTitle)
                                .setMessage(alertMessage)
                                .setPositiveButton(alertConfirmTitle, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        exitCallback.exit(direction, true);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        exitCallback.exit(direction, false);
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onCardExit(int direction, Object data) {
                    Suggestion suggestion = (Suggestion) data;
                    if (SwipeDirections.isLeft(direction)) {
                        passOnSuggestion(suggestion);
                    } else if (SwipeDirections.isRight(direction)) {
                        likeSuggestion(suggestion);
                    }
                    else if (SwipeDirections.isDown(direction)) {
                        saveForLater(suggestion);
                    }
                    else if (SwipeDirections.isUp(direction)) {
                        superLikeSuggestion(suggestion);
                    }
                    if (!suggestions.isEmpty()) {
                        int i = 0;
                        while (i < savedSuggestions.size()) {
                            if (savedSuggestions.get(i).getSuggestion().getId() == suggestions.get(0).getId()) {
                                break;
                            }
                            i++;
                        }
                        bookmarkButton.setIconResource(i == savedSuggestions.size() ? R.drawable.bookmark : R.drawable.new_save);
                        bookmarkButton.setAnimationEnabled(i == savedSuggestions.size());
                    }
                }

                @Override
                public void removeFirstObjectInAdapter() {
                    if (suggestions.size() != 0) {
                        suggestions.remove(0);
                    }
                    cardAdapter.notifyDataSetChanged();
                    // Either loads more when the queue is below the needsMoreSuggestions
                    // threshold, or shows the empty state once the queue is empty and no page is
                    // in flight.
                    if (checkSession() && needsMoreSuggestions()) {
                        Log.d(tag, suggestions.size() + " suggestions remaining, loading next page.......");
                        loadNextPage();
                    } else {
                        Log.d(tag, suggestions.size() + " suggestions remaining, no need.");
                        if (!loadingPage && suggestions.size() == 0) {
                            showNoSuggestions();
                        }
                    }
                }

                @Override
                public void onAdapterAboutToEmpty(int itemsInAdapter) {
                }

                @Override
                public void onScroll(float x, float y) {
                }
            });
            // Only left, right and down flings are enabled on the stack.
            cardStack.setDirection(SwipeDirections.LEFT | SwipeDirections.RIGHT | SwipeDirections.DOWN);
            cardStack.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
                @Override
                public void onItemClicked(int itemPosition, Object dataObject) {
                    infoButtonPressed(null);
                }
            });
        } else {
            // Repoints the adapter at the current list, needed after setSuggestions has replaced
            // it, and drops the laid-out card views so they are rebuilt from the new data.
            cardAdapter.setSuggestions(suggestions);
            cardStack.removeAllViewsInLayout();
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the static flag before launching so the chat list knows it was opened from here;
     * REORDER_TO_FRONT reuses an existing chat list instance if one is in the task.
     */
    public void chatButtonPressed(View view) {
        ChatListActivity.isTopLevel = false;
        Intent intent = new Intent(this, ChatListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    /**
     * Opens the top card's profile, passing its ID and, when it has photos, its first photo URL;
     * it does nothing with an empty queue and only shows a toast when offline. The profile opens
     * with request code 100, and onActivityResult acts on its answer.
     */
    public void infoButtonPressed(View view) {
        if (suggestions.isEmpty()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivityContext())){
            Toast.makeText(getActivityContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        Suggestion suggestion = suggestions.get(0);
        Log.v(tag, "Tapped info button for " + suggestion.getName() + " (" + suggestion.getId() + ")");
        Intent tappedSingle = new Intent(SinglesActivity.this, ViewProfileActivity.class);
        tappedSingle.putExtra("singles420.entrision.com.singles420.UserId", suggestion.getId());
        if (!suggestion.getPhotos().isEmpty()) {
            tappedSingle.putExtra("singles420.entrision.com.singles420.UserPrimaryImageUrl", suggestion.getPhotos().get(0));
        }
        // On Marshmallow and newer, the card's main image and the three answer buttons are paired
        // with transition names for a shared-element animation into the profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Pair<View, String> pair1 = Pair.create(cardStack.getSelectedView().findViewById(R.id.main_image), "profile_picture");
            Pair<View, String> pair2 = Pair.create((View) noButton, "no_button");
            Pair<View, String> pair3 = Pair.create((View) yesButton, "yes_button");
            Pair<View, String> pair4 = Pair.create((View) superButton, "super_button");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair1, pair2, pair3, pair4);
            startActivityForResult(tappedSingle, 100, options.toBundle());
        } else {
            startActivityForResult(tappedSingle, 100);
        }
    }

    /**
     * Loads the signed-in user's record with the token and email headers. If the user has photos
     * but no birthday, a birthday picker opens. With no photos, a photo prompt replaces the task.
     * The subscription expiry is stored in preferences. JSON, date or encoding errors end
     * processing with nothing shown, and an HTTP failure is ignored.
     */
    public void fetchCurrentUser() {

        AsyncHttpClient http = new AsyncHttpClient();
        http.addHeader("Authorization", "Token token=" + session.getAuthToken(this));
        http.addHeader("X-User-Email", session.getEmail(this));
        http.get(SinglesApi.getInstance().getBaseUrl() + "users/" + session.getUserId(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(responseString);
                    JSONObject userJson = response.getJSONObject("user");
                    currentUser = new Suggestion(userJson);
                    if (currentUser.getPhotos().size() > 0) {
                        if (!currentUser.hasBirthday())  {
                            BirthdayPickerFragment birthdayPicker = new BirthdayPickerFragment();
                            birthdayPicker.setListener(datePickerListener);
                            birthdayPicker.show(getFragmentManager(), "datePickerTag");
                        }
                    } else {// request that user add photos
                        Intent prompt = new Intent(context, PhotoPromptActivity.class);
                        // CLEAR_TASK with NEW_TASK removes this activity and the rest of the task,
                        // so the user cannot go back to swiping without photos.
                        prompt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(prompt);
                    }
                    Date subscriptionExpiry = DateParser.optDate(userJson,
                            "subscription_expires_at", null);
                    session.setSubscriptionExpiry(SinglesActivity.this, subscriptionExpiry);
                } catch (JSONException | ParseException | UnsupportedEncodingException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * After a birthday is chosen it is sent to the server, and the queue is refreshed whether the
     * update succeeds or fails, so suggestions are reloaded after the birthday step either way.
     */
    private final BirthdayPickerFragment.OnBirthdaySetListener datePickerListener =
            new BirthdayPickerFragment.OnBirthdaySetListener() {
                @Override
                public void onBirthdaySet(int year, int month, int day) {
                    SinglesApi.getInstance().updateBirthday(year, month, day, new SinglesApi.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            refreshSuggestions();
                        }

                        @Override
                        public void onFailure(int statusCode, String response, Throwable exception) {
                            refreshSuggestions();
                        }
                    });

                }
            };


    /**
     * Triggers a left exit on the top card, which leads to the pass dialog or passOnSuggestion.
     */
    public void noButtonPressed(View view) {
        cardStack.getTopCardListener().selectLeft();
    }

    /**
     * Handles results from the profile screen (100) and from request code 9001. The profile's
     * INTENT_KEY_ANSWER picks the action for the top card: 1 like, 2 pass, 3 save, 4 message now,
     * 5 super-like; 0 or any other value does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                final int answerCode = intent.getIntExtra("INTENT_KEY_ANSWER", 0);
                // The chosen action runs 350 ms later on this thread's looper, not inside the
                // result callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // after you get the data do the changes to the view
                        switch (answerCode) {
                            case 1:
                                cardStack.getTopCardListener().selectRight();
                                break;
                            case 2:
                                cardStack.getTopCardListener().selectLeft();
                                break;
                            case 3:
                                bookmarkButtonPressed(null);
                                break;
                            case 4:
                                messageNowButtonPressed(null);
                                break;
                            case 5:
                                cardStack.getTopCardListener().selectUp();
                                break;
                        }

                    }
                }, 350);
            }
        }
        // A 9001 result with RESULT_OK retries the suggestion load; the location-settings screen
        // opened by openSettings uses request code 0 and so triggers nothing here.
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            refreshIfReady();
        }
    }

    /**
     * Builds the screen and starts the startup requests. The suggestions list and every view field
     * are assigned before requestLocation and loadSavedSuggestions, because their callbacks read
     * the list and toggle these layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singles);

        suggestions = new ArrayList<Suggestion>();

        loaderLayout = findViewById(R.id.loader);
        noSuggestionsLayout = findViewById(R.id.no_suggestions_found_layout);
        errorMessageLayout = findViewById(R.id.error_message_layout);
        errorMessageText = findViewById(R.id.error_message_text_view);
        cardStack = findViewById(R.id.swipe_frame);
        bookmarkButton = findViewById(R.id.bookmark_button);
        noButton = findViewById(R.id.no_button);
        yesButton = findViewById(R.id.yes_button);
        superButton = findViewById(R.id.super_button);
        messageNowButton = findViewById(R.id.message_now_button);

        // Brings the settings and chat buttons in front of the card stack so cards don't cover
        // them.
        findViewById(R.id.settings_button).bringToFront();
        findViewById(R.id.chat_button).bringToFront();

        openSettingsButton = findViewById(R.id.open_settings);
        context = this;
        buttonsLayout = findViewById(R.id.buttons);

        // Cards, buttons, empty state and error are all hidden until the first request finishes.
        cardStack.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        noSuggestionsLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.GONE);


        requestLocation();
        loadSavedSuggestions();


        if (checkGooglePlayServices()) {
            // Registers the device with the service only once Play Services is confirmed
            // available.
            SinglesService.getInstance().ensureDeviceRegistered(this, Boolean.TRUE);
        }

        ActivityTransitions.applyIntentTransition(getIntent(), this);

        RaterManager.getInstance().initialize(this);
    }

    /**
     * Applies the transition carried by an intent that reaches the existing instance, such as one
     * launched with REORDER_TO_FRONT.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the system location settings with request code 0; onActivityResult takes no action for
     * that code.
     */
    public void openSettings(final View view) {
        Intent configure = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(configure, 0);
    }

    /**
     * With no current user, the location step is repeated, which also refetches the user.
     * Otherwise a dialog offers two reloads. Both clear the stored old IDs, so earlier responses
     * are no longer excluded from requests. "All" also archives every response on the server
     * before loading; "Left Only" just loads the next page.
     */
    public void reloadButtonTapped(View view) {
        if (currentUser == null) {
            requestLocation();
        }
        else if (checkSession()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert = builder

                    .setTitle("Refresh")
                    .setMessage("Would you like to recycle all singles again or recycle only left swiped singles?")
                    .setNegativeButton("All", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            new UserPrefs().clearOldIds(getActivityContext());
                            refreshSuggestions();

                        }
                    })
                    .setPositiveButton("Left Only", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            new UserPrefs().clearOldIds(getActivityContext());
                            loadNextPage();
                        }
                    }).show();
        }
    }

    /**
     * Opens settings, reusing an existing settings screen if present, with a slide-right
     * transition.
     */
    public void settingsButtonPressed(View view) {
        Intent intent = new Intent(this, NewSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_RIGHT);
        startActivity(intent);
    }

    /**
     * Triggers an upward exit on the top card; onCardExit maps up to superLikeSuggestion.
     */
    public void superButtonPressed(View view) {
        cardStack.getTopCardListener().selectUp();
    }
    /**
     * Posts a negative answer for the card; unlike the like methods it doesn't add the ID to the
     * stored old IDs.
     */
    public void passOnSuggestion(Suggestion suggestion) {
        SinglesApi.getInstance().postResponse(false, suggestion.getId());
    }

    /**
     * Records the ID as old so later page requests exclude it, then posts a super-like. The JSON
     * body is {"response": {"suggestion_id": id, "answer": "true", "super": "true"}}, with both
     * flags sent as strings. A reply whose response.match is true tells the rating manager about
     * the match and opens the match screen for this person.
     */
    public void superLikeSuggestion(final Suggestion suggestion) {

        UserPrefs prefs = new UserPrefs();
        prefs.addOldId(this, suggestion.getId());


        AsyncHttpClient http = new AsyncHttpClient();
        http.addHeader("Authorization", "Token token=" + prefs.getAuthToken(this));
        http.addHeader("X-User-Email", prefs.getEmail(this));
        try {
            JSONObject request = new JSONObject();

            JSONObject response = new JSONObject();
            response.put("suggestion_id", suggestion.getId());
            response.put("answer", "true");
            response.put("super", "true");
            request.put("response", response);
            ByteArrayEntity entity = new ByteArrayEntity(request.toString().getBytes("UTF-8"));
            http.post(
                    this,
                    SinglesApi.getInstance().getBaseUrl() + "responses",
                    entity,
                    "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String responseBodyString = new String(responseBody, "UTF-8");
                                JSONObject responseJson = new JSONObject(responseBodyString);
                                final JSONObject responseData = responseJson.getJSONObject("response");
                                boolean isMatch = responseData.getBoolean("match");
                                if (isMatch) {
                                    // notify app rating system of match
                                    RaterManager.getInstance().markMatched(SinglesActivity.this);

                                    // show match activity
                                    Intent intent = new Intent(SinglesActivity.this, MatchActivity.class);
                                    intent.putExtra("singles420.entrision.com.singles420.UserId", suggestion.getId());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as superLikeSuggestion but without the super flag: stores the ID as old, posts
     * {"response": {"suggestion_id": id, "answer": "true"}}, and opens the match screen when the
     * reply reports a match. Errors building or parsing JSON are only printed, and HTTP failures
     * are ignored.
     */
    public void likeSuggestion(final Suggestion suggestion) {

        UserPrefs prefs = new UserPrefs();
        prefs.addOldId(this, suggestion.getId());


        AsyncHttpClient http = new AsyncHttpClient();
        http.addHeader("Authorization", "Token token=" + prefs.getAuthToken(this));
        http.addHeader("X-User-Email", prefs.getEmail(this));
        try {
            JSONObject request = new JSONObject();

            JSONObject response = new JSONObject();
            response.put("suggestion_id", suggestion.getId());
            response.put("answer", "true");
            request.put("response", response);
            ByteArrayEntity entity = new ByteArrayEntity(request.toString().getBytes("UTF-8"));
            http.post(
                this,
                SinglesApi.getInstance().getBaseUrl() + "responses",
                entity,
                "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseBodyString = new String(responseBody, "UTF-8");
                            JSONObject responseJson = new JSONObject(responseBodyString);
                            final JSONObject responseData = responseJson.getJSONObject("response");
                            boolean isMatch = responseData.getBoolean("match");
                            if (isMatch) {
                                // notify app rating system of match
                                RaterManager.getInstance().markMatched(SinglesActivity.this);

                                // show match activity
                                Intent intent = new Intent(SinglesActivity.this, MatchActivity.class);
                                intent.putExtra("singles420.entrision.com.singles420.UserId", suggestion.getId());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //Back Button disabled
    @Override
    public void onBackPressed() {
    }

    /**
     * Swaps the card stack for the empty-state panel and hides each action button; the button row
     * itself stays visible.
     */
    public void showNoSuggestions() {
        cardStack.setVisibility(View.GONE);
        noSuggestionsLayout.setVisibility(View.VISIBLE);

        bookmarkButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        superButton.setVisibility(View.GONE);
        messageNowButton.setVisibility(View.GONE);

    }

    /**
     * Triggers a right exit on the top card, leading to the like dialog or likeSuggestion.
     */
    public void yesButtonPressed(View view) {
        cardStack.getTopCardListener().selectRight();

    }

    /**
     * Returns the activity itself, for use inside anonymous listeners where this refers to the
     * listener.
     */
    public Context getActivityContext() {
        return this;
    }

}
