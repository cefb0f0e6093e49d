/*
 * Wraps the app's REST backend as a lazily created singleton whose requests run asynchronously
 * through AsyncHttpClient and report back through ResponseCallback. Each request builds a fresh
 * client and encodes any JSON body as UTF-8. It sends the request to getBaseUrl() plus a path.
 * Log-in, sign-up and password reset send no auth headers; every other request adds the stored
 * token and email. Many endpoints go through the shared request helper and createHandler, while
 * others build their own client and handler inline, some with UI work or with no caller callback.
 * setContext should run before most calls, because they read context for preferences, the HTTP
 * call and resources.
 */
package singles420.entrision.com.singles420;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import app.prefs.UserPrefs;
import model.Gender;
import model.Orientation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import singles420.entrision.com.singles420.views.LoadingDialog;

public class SinglesApi {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static SinglesApi instance;

    /**
     * Sets the context used for preference lookups, HTTP calls and starting activities;
     * SignUpHandler also reads it directly through the api field.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Package-private; SignUpHandler reads it to store the sign-up response. It stays null until
     * setContext runs.
     */
    Context context;

    /**
     * Result sink for requests. Most methods report a failure that happens before sending, such as
     * a JSON or encoding error, as onFailure with status -1 and an empty response.
     */
    public interface ResponseCallback {
        void onSuccess(int statusCode, String response);
        void onFailure(int statusCode, String response, Throwable throwable);
    }

    /**
     * Verbs accepted by request; each one maps to the matching AsyncHttpClient call in its switch.
     */
    private enum HttpMethod {
        GET,
        PATCH,
        POST,
        DELETE
    }

    private SinglesApi() {

    }

    /**
     * Builds a new client whose Authorization header reads "Token token=" followed by the stored
     * auth token, plus the stored email. Both are read from UserPrefs with the current context on
     * every call.
     */
    private AsyncHttpClient authHeaders() {
        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));
        return client;
    }

    /**
     * Creates the singleton on first use; later calls return the same object together with
     * whatever context was last set on it.
     */
    public static SinglesApi getInstance() {
        if (instance == null) {
            instance = new SinglesApi();
        }
        return instance;
    }

    /**
     * Decodes a body as UTF-8 and turns a null body or a decoding error into an empty string, so
     * callbacks get a string rather than null.
     */
    static String bytesToString(byte[] responseBytes) {
        String response = "";
        try {
            if (responseBytes != null) {
                response = new String(responseBytes, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {

        }
        return response != null ? response : "";
    }

    // Sends an authenticated JSON request; the body is omitted when json is null
    private void request(HttpMethod request, String path, JSONObject json, final ResponseCallback callback) {
        AsyncHttpClient client = authHeaders();
        AsyncHttpResponseHandler responseHandler = createHandler(callback);

        // A null entity means the request goes out with no body, which is what delete relies on
        // for logOut and removeBookmark.
        ByteArrayEntity entity = null;
        if (json != null) {
            try {
                entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException usee) {
                // An encoding failure is reported before any network call is made, and the method
                // returns without sending.
                callback.onFailure(-1, "", usee);
                return;
            }
        }

        // The path is appended as-is; the default base URL ends with a slash, so paths such as
        // "sessions" are written without a leading one.
        String url = getBaseUrl() + path;
        // Each case passes the same JSON content type, even when entity is null and no body is
        // sent.
        switch (request) {
            case PATCH:
                client.patch(context, url, entity, "application/json", responseHandler);
                break;
            case GET:
                client.get(context, url, entity, "application/json", responseHandler);
                break;
            case POST:
                client.post(context, url, entity, "application/json", responseHandler);
                break;
            case DELETE:
                client.delete(context, url, entity, "application/json", responseHandler);
        }
    }

    private void get(String path, JSONObject json, ResponseCallback callback) {
        request(HttpMethod.GET, path, json, callback);
    }

    private void post(String path, JSONObject json, ResponseCallback callback) {
        request(HttpMethod.POST, path, json, callback);
    }

    private void patch(final String path, final JSONObject json, final ResponseCallback callback) {
        request(HttpMethod.PATCH, path, json, callback);
    }

    /**
     * Never sends a body; deleteConversation builds its own client because it needs to send one
     * with DELETE.
     */
    private void delete(String path, ResponseCallback callback) {
        request(HttpMethod.DELETE, path, null, callback);
    }

    /**
     * Adapts byte-based callbacks to ResponseCallback. Failure bodies are decoded with
     * bytesToString. A success body that fails to decode becomes onFailure with the real status
     * code. This includes a null body, because the String constructor throws on it.
     */
    private AsyncHttpResponseHandler createHandler(final ResponseCallback callback) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = SinglesApi.bytesToString(responseBody);
                callback.onFailure(statusCode, response, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    callback.onFailure(statusCode, "", e);
                    return;
                }
                callback.onSuccess(statusCode, response);
            }
        };
    }

    /**
     * Posts a base64 image to mimages with auth headers. Unlike most methods, it reads the token,
     * email and HTTP context from the context argument rather than the stored field.
     */
    public void uploadImage(String base64, Context context, final ResponseCallback callback) {

        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so 30 * 1000 sets 30 seconds for this upload only.
        client.setTimeout(30 * 1000);

        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));
        ByteArrayEntity entity;
        try {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            // The body becomes {"mimage":{"mimage":"data:image/jpg;base64,..."}}, with the same
            // key used for the outer and the inner object.
            data.put("mimage", "data:image/jpg;base64," + base64);
            json.put("mimage", data);
            entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            callback.onFailure(-1, "", e);
            return;
        }
        client.post(context, getBaseUrl() + "mimages", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = SinglesApi.bytesToString(responseBody);
                callback.onFailure(statusCode, response, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    callback.onSuccess(statusCode, response);
                } catch (Exception e) {
                    callback.onFailure(statusCode, "", e);
                }
            }
        });
    }

    /**
     * Fetches suggestions with a body-less GET and the same decoding rules as createHandler.
     */
    public void getSuggestions(final ResponseCallback callback) {
        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));
        client.get(getBaseUrl() + "suggestions", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = SinglesApi.bytesToString(responseBody);
                callback.onFailure(statusCode, response, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    callback.onSuccess(statusCode, response);
                } catch (Exception e) {
                    callback.onFailure(statusCode, "", e);
                }
            }
        });
    }

    /**
     * Records the id locally through addOldId before anything is sent. The id is therefore stored
     * even when building or sending the POST fails.
     */
    public void postResponse(Boolean answer, int id) {
        UserPrefs prefs = new UserPrefs();

        prefs.addOldId(context, id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));

        try {
            JSONObject json = new JSONObject();
            JSONObject response = new JSONObject();
            // Body shape: {"response":{"suggestion_id":id,"answer":answer}}.
            response.put("suggestion_id", id);
            response.put("answer", answer);
            json.put("response", response);
            ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            client.post(context, getBaseUrl() + "responses", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PATCHes responses/<responseId> with the same body shape as postResponse; unlike
     * postResponse, it leaves the locally stored old ids unchanged.
     */
    public void updateResponse(Boolean answer, int responseId, int suggestionId) {
        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));

        try {
            JSONObject json = new JSONObject();
            JSONObject response = new JSONObject();
            response.put("suggestion_id", suggestionId);
            response.put("answer", answer);
            json.put("response", response);
            ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            client.patch(context, getBaseUrl() + "responses/" + responseId, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"user":{"email","password"}} to sessions without auth headers. On status 200 it saves
     * the login response and starts SinglesActivity from the stored context, then calls back. Any
     * other success status becomes onFailure with a LoginUserBadStatusCode exception.
     */
    public void logIn(String email, String password, Context c, final ResponseCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject json = new JSONObject();
        JSONObject user = new JSONObject();
        ByteArrayEntity entity;
        try {
            user.put("email", email);
            user.put("password", password);
            json.put("user", user);
            entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            callback.onFailure(-1, "", e);
            return;
        }
        client.post(this.context, getBaseUrl() + "sessions", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog is built on c, and c is cast to Activity below, so c must be an
                // Activity.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
                alertDialogBuilder.setTitle("Login error");
                alertDialogBuilder.setMessage("There was a problem logging you in. Please check your information and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                Activity activity = (Activity) c;
                if(!activity.isFinishing()){
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

                // The caller hears of the failure only after the dialog step, whether the dialog
                // was shown or skipped.
                String response = SinglesApi.bytesToString(responseBody);
                callback.onFailure(statusCode, response, error);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException uee) {
                        callback.onFailure(statusCode, "", uee);
                        return;
                    }
                    new UserPrefs().saveLoginResponse(SinglesApi.this.context, response);
                    Intent intent = new Intent(SinglesApi.this.context, SinglesActivity.class);
                    // Starting an activity from a context that may not be an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SinglesApi.this.context.startActivity(intent);
                    callback.onSuccess(statusCode, response);
                } else {
                    Exception e = new Exception("LoginUserBadStatusCode");
                    callback.onFailure(statusCode, "", e);
                }
            }


            // onFinish runs after either onSuccess or onFailure, so the loading dialog is
            // dismissed whatever the outcome.
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends DELETE to conversations with the body {"suggestion_id": userId}. The body-less delete
     * helper cannot do this, so the method builds its own authenticated client.
     */
    public void deleteConversation(int userId, final ResponseCallback callback) {
        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));
        try {
            JSONObject json = new JSONObject();
            json.put("suggestion_id", userId);
            ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            client.delete(context, getBaseUrl() + "conversations", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String response = SinglesApi.bytesToString(responseBody);
                    callback.onFailure(statusCode, response, error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = SinglesApi.bytesToString(responseBody);
                    callback.onSuccess(statusCode, response);
                }

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an account with an unauthenticated POST to users; SignUpHandler takes over the
     * reply, the image upload and the final callback. Any exception while building the body goes
     * to callback.onFailure with -1, including one from a null birthday, a null relating or a
     * missing context.
     */
    public void signUp(String udid, String first,
                       String last, String gender, String relating, String birthday,
                       String email, String password, String facebookUserId, final String imagePath, final Activity activity,
                       final ResponseCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        try {
            JSONObject json = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("email", email);
            user.put("password", password);
            user.put("first_name", first);
            user.put("last_name", last);
            user.put("device_id", udid);

            // matches compares the whole string against a regular expression. A birthday matching
            // the date-of-birth hint text, or an empty one, is sent as an empty string.
            if (birthday.matches(context.getResources().getString(R.string.dob_hint)) || birthday.matches("")) {
                user.put("birthday", "");
            } else {
                user.put("birthday", birthday);
            }
            user.put("sex", gender);
            // A relating value of one character or fewer is sent as empty; for example, "" or "x"
            // becomes "", while a longer value is kept.
            if (relating.length() > 1) {
                user.put("relating", relating);
            } else {
                user.put("relating", "");
            }
            // The facebook_user_id key is added only for a non-null, non-empty id; otherwise the
            // key is absent rather than empty.
            if (facebookUserId != null && !facebookUserId.matches("")) {
                user.put("facebook_user_id", facebookUserId);
            }
            json.put("user", user);
            ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            client.post(context, getBaseUrl() + "users", entity, "application/json", new SignUpHandler(this, callback, activity, imagePath));
        } catch (Exception e) {
            callback.onFailure(-1, "", e);
        }
    }

    /**
     * Ends the session with an authenticated DELETE to sessions and no body.
     */
    public void logOut(ResponseCallback callback) {
        delete("sessions", callback);
    }

    /**
     * Builds {"omit_user_ids":[...],"user":{"lat":"..","lng":".."}} and sends it as the body of a
     * GET to potentials. Coordinates go out as strings, and user is left out when location is
     * null. omitIds must be non-null, because only JSONException is caught.
     */
    public void getPotentials(Location location, List<Integer> omitIds, final ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            JSONArray oids = new JSONArray();
            for (Integer userId : omitIds) {
                oids.put(userId);
            }
            json.put("omit_user_ids", oids);

            if (location != null) {
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                JSONObject user = new JSONObject();
                user.put("lat", lat);
                user.put("lng", lng);
                json.put("user", user);
            }
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        get("potentials", json, callback);
    }

    /**
     * Builds the same body as getPotentials, including the null-location and non-null omitIds
     * rules, but sends it with PATCH to suggestions/infinite.
     */
    public void getInfiniteSuggestions(Location location, List<Integer> omitIds, final ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            JSONArray oids = new JSONArray();
            for (Integer userId : omitIds) {
                oids.put(userId);
            }
            json.put("omit_user_ids", oids);

            if (location != null) {
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                JSONObject user = new JSONObject();
                user.put("lat", lat);
                user.put("lng", lng);
                json.put("user", user);
            }
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        patch("suggestions/infinite", json, callback);
    }

    public void updateBirthday(int year, int month, int day, final ResponseCallback callback) {
        // month is 0-based, as DatePicker gives it, e.g. 1990, 2, 7 gives "1990-03-07".
        String date = String.format("%d-%02d-%02d", year, month + 1, day);
        JSONObject json = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("birthday", date);
            json.put("user", user);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        UserPrefs prefs = new UserPrefs();
        // The user id comes from stored preferences, giving a path such as users/42.
        patch("users/" + prefs.getUserId(context), json, callback);
    }

    /**
     * sex must be non-null, since getValue is called on it outside any NullPointerException
     * handling; a null relating is sent as an empty string.
     */
    public void updateMatchPreference(Gender sex, Orientation relating,
                                      final ResponseCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("sex", sex.getValue());
            if (relating != null) {
                user.put("relating", relating.getValue());
            } else {
                user.put("relating", "");
            }
            json.put("match_preference", user);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        patch("preferences", json, callback);
    }

    /**
     * relating must be non-null; as in signUp, one character or fewer is sent as empty. Distance
     * and ages go out as numbers under range, lower_age and upper_age, nested in match_preference.
     */
    public void updateRangePreference(String sex, String relating,
                                      int distance, int minAge, int maxAge, final ResponseCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("sex", sex);
            if (relating.length() > 1) {
                user.put("relating", relating);
            } else {
                user.put("relating", "");
            }
            user.put("range", distance);
            user.put("lower_age", minAge);
            user.put("upper_age", maxAge);
            json.put("match_preference", user);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        patch("preferences", json, callback);
    }

    /**
     * Builds its own authenticated PATCH to users/<stored id> with lat and lng as strings. Success
     * bodies are logged and then passed on. An exception while building the request is printed,
     * and the callback is not called.
     */
    public void updateLocation(final String lat, final String lng, final ResponseCallback callback) {

        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));

        try {
            JSONObject json = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("lat", lat);
            user.put("lng", lng);
            json.put("user", user);

            System.out.println("LAT LONG: " + lat + " " + lng);

            ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            String url = getBaseUrl() + "users/" + prefs.getUserId(context);
            client.patch(context, url, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                        Log.d("*** 420 location update", response);
                        callback.onSuccess(statusCode, response);

                    } catch (Exception e) {
                        callback.onFailure(statusCode, "", e);

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    String errorResponse = SinglesApi.bytesToString(responseBody);
                    callback.onFailure(statusCode, errorResponse, e);
                }

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {

                }


            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"blocked_user":{"user_id":userId}} to blocked_users through the shared authenticated
     * helper.
     */
    public void blockUser(int userId, final ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            JSONObject user = new JSONObject();
            user.put("user_id", userId);
            json.put("blocked_user", user);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        post("blocked_users", json, callback);
    }

    /**
     * Requests bookmarks with a GET and no body.
     */
    public void getBookmarks(ResponseCallback callback) {
        get("bookmarks", null, callback);
    }

    /**
     * Posts {"suggestion_id": userId} to bookmarks with a local callback that only logs success,
     * so callers receive no result.
     */
    public void addBookmark(int userId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.d("FTS", "Successfully created bookmark");
            }

            @Override
            public void onFailure(int statusCode, String response, Throwable throwable) {
            }
        };


        JSONObject json = new JSONObject();
        try {
            json.put("suggestion_id", userId);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        post("bookmarks", json, callback);
    }

    /**
     * Deletes bookmarks/<userId> with no body; like addBookmark, its local callback only logs
     * success.
     */
    public void removeBookmark(int userId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.d("FTS", "Successfully deleted bookmark");
            }

            @Override
            public void onFailure(int statusCode, String response, Throwable throwable) {
            }
        };

        delete("bookmarks/" + userId, callback);
    }

    /**
     * Posts the purchase token as {"subscription":{"android_purchase_token":...}} to
     * subscriptions.
     */
    public void subscribe(String purchaseToken, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject subscription = new JSONObject();
        try {
            subscription.put("android_purchase_token", purchaseToken);
            json.put("subscription", subscription);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        post("subscriptions", json, callback);
    }

    /**
     * Sends an unauthenticated PATCH to users/reset_password with email and birth_year at the top
     * level, not nested under user. On failure, the callback gets the server's error_message or a
     * fixed text instead of the raw body. On success, it always gets an empty string.
     */
    public void resetPassword(String email, int birthYear, final ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("birth_year", birthYear);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        ByteArrayEntity entity;
        try {
            entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            callback.onFailure(-1, "", e);
            return;
        }
        String url = getBaseUrl() + "users/reset_password";
        client.patch(this.context, url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = SinglesApi.bytesToString(responseBody);

                String errorMessage = "We were unable to reset your password.";
                try {
                    // An empty or non-JSON body, or one without error_message, throws
                    // JSONException here and keeps the default text.
                    JSONObject obj = new JSONObject(response);
                    errorMessage = obj.getString("error_message");
                } catch (JSONException e) {

                }

                callback.onFailure(statusCode, errorMessage, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(statusCode, "");
            }
        });
    }

    /**
     * Sends PATCH to responses/archive_all with auth headers and no body. Both outcomes decode
     * through bytesToString, so a null success body gives "" rather than a failure.
     */
    public void archiveAllResponses(final ResponseCallback callback) {
        UserPrefs prefs = new UserPrefs();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + prefs.getAuthToken(context));
        client.addHeader("X-User-Email", prefs.getEmail(context));
        client.patch(getBaseUrl() + "responses/archive_all", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = SinglesApi.bytesToString(responseBody);
                callback.onFailure(statusCode, response, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = SinglesApi.bytesToString(responseBody);
                callback.onSuccess(statusCode, response);
            }
        });
    }

    /**
     * Posts {"reported_user":{"user_id":userId}} to reported_users through the shared
     * authenticated helper.
     */
    public void reportUser(int userId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            JSONObject user = new JSONObject();
            user.put("user_id", userId);
            json.put("reported_user", user);
        } catch (JSONException e) {
            callback.onFailure(-1, "", e);
            return;
        }

        post("reported_users", json, callback);
    }

    /**
     * The singles420.baseUrl system property overrides the default. Every path is appended to this
     * value directly, so an override should end with a slash.
     */
    public String getBaseUrl() {
        return System.getProperty("singles420.baseUrl", "https://backend.example/api/v3/");
    }

    /**
     * Completes sign-up by calling back with status 0 and an empty response, rather than with the
     * server's reply to the sign-up POST.
     */
    final void notifySuccess(Activity activity, ResponseCallback callback) {
        callback.onSuccess(0, "");
    }
}
