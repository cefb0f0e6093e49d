/*
 * Builds and sends the app's backend requests. Each public method makes a new AsyncHttpClient that
 * carries the token held in authToken, forms the URL from SinglesApi's base URL, and passes the
 * caller's handler to the asynchronous call. Every user change (profile, bio, status, orientation)
 * goes through patchUser, which wraps a JSON object under "user" and PATCHes users/{id}. The
 * one-field updates build that object with user(). authToken has to be set before a call, because
 * each client reads it when it is built.
 */
package api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import model.Orientation;
import singles420.entrision.com.singles420.SinglesApi;

/**
 * Profile, device and chat calls of the backend. The token is kept in authToken by UserPrefs and
 * BaseApplication, since these calls have no context to read it from.
 */
public class ProfileApi {

    /**
     * Read each time a client is built, so a new value applies from the next call on and not to
     * requests already sent.
     */
    public static String authToken;

    private static AsyncHttpClient client() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Token token=" + authToken);
        return client;
    }

    private static ByteArrayEntity entity(String json) {
        try {
            // Java guarantees UTF-8 support, so the catch and its null result are not reached in
            // practice.
            return new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * userJson is pasted in as it stands and must already be a JSON object; for example
     * updateBio(7, "hi") sends PATCH to the base URL plus users/7 with the body
     * {"user":{"bio":"hi"}}.
     */
    private static void patchUser(int userId, String userJson, JsonHttpResponseHandler handler) {
        client().patch(null, SinglesApi.getInstance().getBaseUrl() + "users/" + userId,
                entity("{\"user\":" + userJson + "}"), "application/json", handler);
    }

    /**
     * Builds the text of a one-key JSON object; if put throws, the exception is dropped and "{}"
     * is returned, so the PATCH still goes out with an empty user.
     */
    private static String user(String key, Object value) {
        JSONObject user = new JSONObject();
        try {
            user.put(key, value);
        } catch (Exception e) {
        }
        return user.toString();
    }

    /**
     * Status 201 means the device token was stored.
     */
    public static void register(String fcmToken, Boolean attemptLogin, JsonHttpResponseHandler handler) {
        JSONObject device = new JSONObject();
        try {
            device.put("token", fcmToken);
            device.put("platform", "android");
        } catch (Exception e) {
        }
        // The body nests the token and the fixed platform "android" under a "device" key.
        client().post(null, SinglesApi.getInstance().getBaseUrl() + "devices",
                entity("{\"device\":" + device + "}"), "application/json", handler);
    }

    public static void getProfile(int userId, JsonHttpResponseHandler handler) {
        client().get(SinglesApi.getInstance().getBaseUrl() + "users/" + userId, handler);
    }

    public static void getMessages(int userId, JsonHttpResponseHandler handler) {
        client().get(SinglesApi.getInstance().getBaseUrl() + "messages?user_id=" + userId, handler);
    }

    /**
     * Fire-and-forget: the reply is not read.
     */
    public static void sendMessage(int toUserId, String message, String mtype) {
        JSONObject json = new JSONObject();
        try {
            json.put("recipient_id", toUserId);
            json.put("message", message);
            json.put("mtype", mtype);
        } catch (Exception e) {
        }
        client().post(null, SinglesApi.getInstance().getBaseUrl() + "messages",
                entity("{\"message\":" + json + "}"), "application/json", new JsonHttpResponseHandler());
    }

    /**
     * json is the user object's fields, e.g. the questionnaire's qt_* answers.
     */
    public static void updateProfile(int userId, String json, JsonHttpResponseHandler handler) {
        patchUser(userId, json, handler);
    }

    public static void updateBio(int userId, String bio, JsonHttpResponseHandler handler) {
        patchUser(userId, user("bio", bio), handler);
    }

    public static void updateStatus(int userId, Boolean status, JsonHttpResponseHandler handler) {
        patchUser(userId, user("status", status), handler);
    }

    /**
     * A null orientation is sent as "" (straight).
     */
    public static void updateGender(int userId, Orientation orientation, JsonHttpResponseHandler handler) {
        // For example, GAY sends {"user":{"relating":"gay"}}.
        patchUser(userId, user("relating", orientation != null ? orientation.getValue() : ""), handler);
    }

    public static void deletePicture(int imageId, JsonHttpResponseHandler handler) {
        client().delete(SinglesApi.getInstance().getBaseUrl() + "images/" + imageId, handler);
    }

    public static void deleteAccount(int userId, JsonHttpResponseHandler handler) {
        client().delete(SinglesApi.getInstance().getBaseUrl() + "users/" + userId, handler);
    }
}
