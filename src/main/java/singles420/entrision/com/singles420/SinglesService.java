/*
 * Wraps the app's server API and Google Play location services behind callback-based operations
 * for sign-up, device registration, subscriptions, image upload, profiles, bookmarks, suggestions
 * and logout. Each public method starts an asynchronous request through SinglesApi, ProfileApi or
 * a direct AsyncHttpClient post, parses the JSON reply and reports through a small callback
 * interface declared next to it. Location-based fetches first go through requestLocation, which
 * checks Play services, gets a fix from LocationHelper and caches it in UserPrefs before the
 * server call is made. State shared between calls lives in UserPrefs (auth token, email, FCM token
 * and its sent flag, subscription expiry, last location), not in fields. Transport failures and
 * JSON parse failures both surface as ErrorType.HTTP.
 */
package singles420.entrision.com.singles420;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.core.BitmapEncoder;
import app.core.DateParser;
import app.core.RaterManager;

import app.prefs.Suggestion;
import app.prefs.UserPrefs;

import api.ProfileApi;

import model.Bookmark;
import model.Gender;
import model.Orientation;
import model.ProfileData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state in fields; each method builds its own prefs objects and handlers, so
 * results depend only on stored preferences and server replies.
 */
public class SinglesService {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static SinglesService instance;

    private SinglesService() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SinglesService getInstance() {
        if (instance == null) {
            instance = new SinglesService();
        }
        return instance;
    }

    /**
     * Delegates to registerDevice, passing force through as the attemptLogin flag of the server
     * registration. Nothing is sent unless both an FCM token and an auth token are stored.
     */
    public void ensureDeviceRegistered(Context c, Boolean force) {
        registerDevice(c, force);
    }

    /**
     * Sign-up outcome; onSuccess follows account creation whether or not saving the match
     * preferences succeeds.
     */
    public interface SignUpCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Chains two requests: it creates the account, then saves the wanted match gender and
     * orientation. The caller's onFailure fires only when the first request fails; a failure of
     * the second still ends in onSuccess, so the account counts as registered either way.
     */
    public void signUp(Activity context, String deviceId, String firstName, Gender gender,
                       final Gender matchGender, Orientation orientation,
                       final Orientation matchOrientation, String birthday, String email, String password,
                       final SignUpCallback callback) {
        // A null orientation is sent as an empty string, whereas gender is dereferenced directly
        // and must be non-null.
        String orientationStr = orientation != null ? orientation.getValue() : "";
        SinglesApi.getInstance().signUp(deviceId, firstName, null, gender.getValue(),
                orientationStr, birthday, email, password, null, null,
                context, new SinglesApi.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Match preferences are sent only after the account exists, because this
                        // call runs inside the first request's success handler.
                        SinglesApi.getInstance().updateMatchPreference(matchGender,
                                matchOrientation, new SinglesApi.ResponseCallback() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                callback.onSuccess();
                            }

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                // Reports success even though the preference request failed; the
                                // account created by the first request stands.
                                callback.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        callback.onFailure();
                    }
                });
    }

    /**
     * Stores a new FCM token and clears its sent flag only when it differs from the stored one, so
     * delivering the same token again leaves the sent flag as it was.
     */
    public void updateFcmToken(Context context, String token) {
        UserPrefs prefs = new UserPrefs();
        String fcmToken = prefs.getFcmToken(context);
        if (!fcmToken.equals(token)) {
            prefs.setFcmToken(context, token);
            prefs.setFcmTokenSent(context, false);
        }
    }

    /**
     * Registers the stored FCM token with the server only when both it and the auth token are
     * non-empty; otherwise it returns without any request.
     */
    private void registerDevice(Context context, Boolean attemptLogin) {
        UserPrefs prefs = new UserPrefs();
        String fcmToken = prefs.getFcmToken(context);
        String authToken = prefs.getAuthToken(context);
        boolean fcmBlank = fcmToken.equals("");
        boolean authTokenBlank = authToken.equals("");
        if (!fcmBlank && !authTokenBlank) {
            ProfileApi.register(fcmToken, attemptLogin,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The sent flag becomes true only on HTTP 201; other success codes and
                            // all failures leave it unchanged.
                            if (statusCode == 201) {
                                new UserPrefs().setFcmTokenSent(context, true);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                        }
                    });
        }
    }

    public interface BookmarksCallback {
        void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable error);
        void onBookmarks(Bookmark[] bookmarks);
    }

    /**
     * Parses the "bookmarks" array from the reply into Bookmark objects. Any JSON error, including
     * one in a single entry, discards the whole list and is reported as ErrorType.HTTP with the
     * raw content. As a result, onBookmarks receives only fully parsed arrays.
     */
    public void fetchBookmarks(final BookmarksCallback callback) {
        SinglesApi.getInstance().getBookmarks(new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Bookmark[] bookmarks;
                try {
                    JSONArray array = new JSONObject(content).getJSONArray("bookmarks");
                    ArrayList<Bookmark> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new Bookmark(array.getJSONObject(i)));
                    }
                    // An empty server array yields a zero-length array, not null.
                    bookmarks = list.toArray(new Bookmark[list.size()]);
                } catch (JSONException e) {
                    callback.onError(ErrorType.HTTP, statusCode, content, e);
                    return;
                }
                callback.onBookmarks(bookmarks);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                callback.onError(ErrorType.HTTP, statusCode, content, error);
            }
        });
    }

    public interface SuggestionsCallback {
        void onError(SinglesService.ErrorType errorType, int statusCode, String content, Throwable error);
        void onSuggestions(Suggestion[] suggestions);
    }

    /**
     * Sets the stored subscription expiry to one month from now and reports success. Calendar.add
     * clamps the day of month, so starting from the 31st of a month that is followed by a 30-day
     * month, the expiry lands on the 30th.
     */
    private void saveFallbackExpiry(Context context, SubscriptionCallback callback,
                                    int statusCode, String responseBody, Throwable error) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        Date expiry = calendar.getTime();
        new UserPrefs().setSubscriptionExpiry(context, expiry);
        callback.onSuccess();
    }

    /**
     * Sends the purchase token to the subscribe endpoint and stores the expiry read from
     * subscription.expires_at. A failed request, a missing field and an unparsable date all fall
     * back to a one-month expiry, and each of these paths ends in onSuccess.
     */
    public void checkSubscription(final Context context, String token,
                                  final SubscriptionCallback callback) {
        SinglesApi.getInstance().subscribe(token, new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Date expiry = DateParser.parseDate(new JSONObject(content)
                            .getJSONObject("subscription")
                            .getString("expires_at"));
                    new UserPrefs().setSubscriptionExpiry(context, expiry);
                    callback.onSuccess();
                } catch (JSONException e) {
                    saveFallbackExpiry(context, callback, statusCode, "", e);
                } catch (ParseException e) {
                    saveFallbackExpiry(context, callback, statusCode, "", e);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                saveFallbackExpiry(context, callback, statusCode, content, error);
            }
        });
    }

    public interface ImageUrlCallback {
        void onError(int statusCode);
        void onSuccess(String url);
    }

    /**
     * Uploads through SinglesApi and reads mimage.mimage_url from the reply. If that path is
     * missing, the exception is only printed and onSuccess receives null, so callers must handle a
     * null url. onError is called only for request failures.
     */
    public void fetchImageUrl(String token, Context context, final ImageUrlCallback callback) {
        SinglesApi.getInstance().uploadImage(token, context, new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                String url = null;
                try {
                    url = new JSONObject(content).getJSONObject("mimage").getString("mimage_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(url);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                callback.onError(statusCode);
            }
        });
    }

    public interface ImageUploadCallback {
        void onSuccess();
        void onError(int statusCode);
    }

    /**
     * Downloads the image at imageUrl, then re-encodes it and uploads it through uploadBitmap.
     * Status 0 in onError marks a local failure, such as a null or empty URL or a failed download,
     * as opposed to an HTTP status from the upload.
     */
    public void uploadImageFromUrl(String imageUrl, final Context context, final ImageUploadCallback callback) {
        if (imageUrl == null || imageUrl.length() <= 0) {
            callback.onError(0);
            return;
        }
        new ImageLoader(new ImageLoader.Callback() {
            @Override
            public void onError(ImageLoader.ImageError error) {
                callback.onError(0);
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                // The qualified SinglesService.this is needed because this call sits inside the
                // anonymous ImageLoader.Callback.
                SinglesService.this.uploadBitmap(bitmap, context, callback);
            }

            @Override
            public void onProgress(int loaded) {
            }
        }).load(imageUrl, false);
    }

    /**
     * Encodes the bitmap to base64 with BitmapEncoder and passes it to uploadImage, which decides
     * the callback outcome.
     */
    public void uploadBitmap(Bitmap bitmap, Context context, ImageUploadCallback callback) {
        uploadImage(BitmapEncoder.toBase64(bitmap), context, callback);
    }

    /**
     * Posts the image directly with AsyncHttpClient instead of going through SinglesApi, so the
     * auth and email headers are set here from UserPrefs. The body has the shape
     * {"image":{"image":"data:image/jpg;base64,<data>"}}.
     */
    public void uploadImage(String base64, final Context context, final ImageUploadCallback callback) {
        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 20000 means 20 seconds.
        client.setTimeout(20000);
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));
        ByteArrayEntity entity;
        try {
            JSONObject inner = new JSONObject();
            inner.put("image", "data:image/jpg;base64," + base64);
            JSONObject outer = new JSONObject();
            outer.put("image", inner);
            byte[] bytes = outer.toString().getBytes("UTF-8");
            entity = new ByteArrayEntity(bytes);
        } catch (Exception e) {
            callback.onError(0);
            return;
        }
        // The target URL is the API base URL with "images" appended directly, so the base URL must
        // end with a slash for the path to join correctly.
        client.post(context,
                SinglesApi.getInstance().getBaseUrl() + "images",
                entity,
                "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        callback.onError(statusCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        // The response body is ignored; any success status counts as a completed
                        // upload.
                        callback.onSuccess();
                    }
                });
    }

    /**
     * Has no error method because checkSubscription turns every failure into a fallback expiry.
     */
    public interface SubscriptionCallback {
        void onSuccess();
    }

    public interface DetailsCallback {
        void onError(SinglesService.ErrorType errorType, int statusCode, String content, Throwable error);
        void onDetails(ProfileData data);
    }

    /**
     * Loads a user's profile by id and builds ProfileData from the JSON object. Transport errors
     * and ProfileData parse errors both arrive as ErrorType.HTTP with an empty content string.
     */
    public void fetchDetails(int userId, final DetailsCallback callback) {
        ProfileApi.getProfile(userId, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                // Runs the superclass failure handling first, then reports to the caller.
                super.onFailure(statusCode, headers, error, response);
                callback.onError(ErrorType.HTTP, statusCode, "", error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ProfileData data;
                try {
                    data = new ProfileData(response);
                } catch (JSONException e) {
                    callback.onError(ErrorType.HTTP, statusCode, "", e);
                    return;
                }
                callback.onDetails(data);
            }
        });
    }

    public interface ProfileCallback {
        void onError(SinglesService.ErrorType errorType, int statusCode, String content, Throwable error);
        void onProfile(ProfileData profile);
    }

    /**
     * Makes the same request and parses it the same way as fetchDetails; only the callback type
     * that receives the result differs.
     */
    public void fetchProfile(int userId, final ProfileCallback callback) {
        ProfileApi.getProfile(userId, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
                callback.onError(ErrorType.HTTP, statusCode, "", error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ProfileData profile;
                try {
                    profile = new ProfileData(response);
                } catch (JSONException e) {
                    callback.onError(ErrorType.HTTP, statusCode, "", e);
                    return;
                }
                callback.onProfile(profile);
            }
        });
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Asks the server to log out, then clears local state however the request ends, so a failed
     * network call still leaves the device logged out locally.
     */
    public void logout(Context context, CompletionCallback callback) {
        SinglesApi.getInstance().logOut(new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                logOutAndNotify(context, callback);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                logOutAndNotify(context, callback);
            }
        });
    }

    /**
     * Resets RaterManager's matched state before clearing the stored preferences, then notifies
     * the caller once both are done.
     */
    private void logOutAndNotify(Context context, CompletionCallback callback) {
        RaterManager.getInstance().resetMatched(context);
        new UserPrefs().clearPreferences(context);
        callback.onComplete();
    }

    /**
     * Fetches suggestions without a location fix, unlike the nearby variants, and passes only the
     * callback on.
     */
    public void fetchSuggestionsFromActivity(Activity activity, final SuggestionsCallback callback) {
        fetchSuggestions(callback);
    }

    private void fetchSuggestions(final SuggestionsCallback callback) {
        SinglesApi.getInstance().getSuggestions(new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Parse failures never reach onError; malformed content produces an empty or
                // partial array instead.
                Suggestion[] suggestions = SinglesService.this.parseSuggestions(content);
                callback.onSuggestions(suggestions);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                callback.onError(ErrorType.HTTP, statusCode, content, error);
            }
        });
    }

    /**
     * Gets a location first, then requests potentials for that location, sending suggestedIds
     * along with it. Results are read from the "potentials" key. Location errors are forwarded
     * unchanged with their own ErrorType.
     */
    public void fetchNearbyPotentials(final Activity activity, final List<Integer> suggestedIds,
                                      final SuggestionsCallback callback) {
        requestLocation(activity, true, new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                SinglesApi.getInstance().getPotentials(location, suggestedIds,
                        new SinglesApi.ResponseCallback() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                Suggestion[] suggestions = SinglesService.this
                                        .parsePotentials(content);
                                callback.onSuggestions(suggestions);
                            }

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                callback.onError(ErrorType.HTTP, statusCode, content, error);
                            }
                        });
            }

            @Override
            public void onError(ErrorType errorType, int statusCode, String content,
                                Throwable error) {
                callback.onError(errorType, statusCode, content, error);
            }
        });
    }

    /**
     * Follows the same flow as fetchNearbyPotentials, but calls getInfiniteSuggestions and reads
     * the "suggestions" key.
     */
    public void fetchNearbySuggestions(final Activity activity, final List<Integer> suggestedIds,
                                       final SuggestionsCallback callback) {
        requestLocation(activity, true, new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                SinglesApi.getInstance().getInfiniteSuggestions(location, suggestedIds,
                        new SinglesApi.ResponseCallback() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                Suggestion[] suggestions = SinglesService.this
                                        .parseSuggestions(content);
                                callback.onSuggestions(suggestions);
                            }

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                callback.onError(ErrorType.HTTP, statusCode, content, error);
                            }
                        });
            }

            @Override
            public void onError(ErrorType errorType, int statusCode, String content,
                                Throwable error) {
                callback.onError(errorType, statusCode, content, error);
            }
        });
    }

    public interface LocationCallback {
        void onError(ErrorType errorType, int statusCode, String content, Throwable error);
        void onLocation(Location location);
    }

    /**
     * HTTP also covers JSON parse failures of successful responses. The other values come from the
     * location path, through toErrorType or the Play services check.
     */
    public enum ErrorType {
        HTTP,
        GPS,
        GOOGLE_PLAY_SERVICES_UNAVAILABLE,
        LOCATION_SETTINGS_STATUS,
        LOCATION_PERMISSIONS
    }

    /**
     * Obtains a location and then reports it to the server through reportLocation, so
     * callback.onLocation fires only after the server accepts the update. A null callback is
     * tolerated on both paths.
     */
    public void locateUser(Activity context, Boolean force, final LocationCallback callback) {
        requestLocation(context, force, new LocationCallback() {
            @Override
            public void onError(ErrorType errorType, int statusCode, String content, Throwable error) {
                if (callback != null) {
                    callback.onError(errorType, statusCode, content, error);
                }
            }

            @Override
            public void onLocation(Location location) {
                SinglesService.this.reportLocation(location, callback);
            }
        });
    }

    /**
     * Sends the coordinates as decimal strings; for example, 52.5 and 13.4 become "52.5" and
     * "13.4". If the server rejects the update, the error is reported as ErrorType.HTTP even
     * though the fix itself succeeded.
     */
    private void reportLocation(final Location location, final LocationCallback callback) {
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        SinglesApi.getInstance().updateLocation(latitude, longitude, new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (callback != null) {
                    callback.onLocation(location);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (callback != null) {
                    callback.onError(ErrorType.HTTP, statusCode, content, error);
                }
            }
        });
    }

    /**
     * NULL_LOCATION and any unlisted value both map to GPS.
     */
    private static ErrorType toErrorType(LocationHelper.LocationError locationError) {
        switch (locationError) {
            case PERMISSIONS:
                return ErrorType.LOCATION_PERMISSIONS;
            case SETTINGS_STATUS:
                return ErrorType.LOCATION_SETTINGS_STATUS;
            case GOOGLE_PLAY_SERVICES_UNAVAILABLE:
                return ErrorType.GOOGLE_PLAY_SERVICES_UNAVAILABLE;
            case NULL_LOCATION:
                return ErrorType.GPS;
            default:
                return ErrorType.GPS;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; every other result code, including ones
     * the user could resolve, counts as unavailable.
     */
    private boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Checks Play services, then asks LocationHelper for a fix. On success, the coordinates are
     * saved to UserPrefs before the callback runs. On failure, the error is mapped and reported
     * first; then, if the settings check offers a resolution, the system dialog is started.
     */
    private void requestLocation(final Activity activity, Boolean fromActivity,
                                 final LocationCallback callback) {
        boolean playServicesAvailable = isPlayServicesAvailable(activity);
        if (!playServicesAvailable) {
            if (callback != null) {
                callback.onError(ErrorType.GOOGLE_PLAY_SERVICES_UNAVAILABLE, 0, null, null);
            }
            return;
        }
        new LocationHelper(fromActivity).getLocation(activity, new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                // The activity serves as the Context for storing the last known coordinates.
                new UserPrefs().setLocation(activity, location.getLatitude(), location.getLongitude());
                callback.onLocation(location);
            }

            @Override
            public void onError(LocationHelper.LocationError locationError, LocationSettingsResult settingsResult) {
                if (callback != null) {
                    ErrorType errorType = SinglesService.toErrorType(locationError);
                    callback.onError(errorType, 0, null, null);
                }
                // settingsResult may be null for errors that do not come from the location
                // settings check.
                if (settingsResult != null) {
                    Status status = settingsResult.getStatus();
                    // Let the user fix the location settings when a resolution is offered.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // The outcome of the resolution dialog is delivered to the activity's
                            // onActivityResult with request code 9001.
                            status.startResolutionForResult(activity, 9001);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the "suggestions" array and returns an empty array if the content is not JSON or lacks
     * the key. Entries that fail to parse are skipped one at a time, so three entries with one bad
     * one yield two Suggestions.
     */
    private Suggestion[] parseSuggestions(String content) {
        JSONArray array;
        try {
            array = new JSONObject(content).getJSONArray("suggestions");
        } catch (JSONException e) {
            return new Suggestion[0];
        }
        ArrayList<Suggestion> list = new ArrayList<>();
        if (array.length() > 0) {
            // Debug output of the entry count, printed only when the array is non-empty.
            System.out.println("LENGTH OF SUGGESTIONS:" + array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    list.add(new Suggestion(obj));
                } catch (JSONException e) {
                }
            }
        }
        return list.toArray(new Suggestion[list.size()]);
    }

    /**
     * Works the same way as parseSuggestions but reads the "potentials" key, which is the key the
     * potentials endpoint replies with.
     */
    private Suggestion[] parsePotentials(String content) {
        JSONArray array;
        try {
            array = new JSONObject(content).getJSONArray("potentials");
        } catch (JSONException e) {
            return new Suggestion[0];
        }
        ArrayList<Suggestion> list = new ArrayList<>();
        if (array.length() > 0) {
            System.out.println("LENGTH OF SUGGESTIONS:" + array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    list.add(new Suggestion(obj));
                } catch (JSONException e) {
                }
            }
        }
        return list.toArray(new Suggestion[list.size()]);
    }
}
