package singles420.entrision.com.singles420.analytics;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics class for handling event tracking in the application.
 * This class provides a generic way to send various event types to the server.
 */
public class Analytics {

    // Event types and the names sent to the server
    public enum EventType {
        /**
         * The string, not the constant name, is what the server receives. PREMIUM_BUTTON_TAPPED
         * and FORGOT_PASSWORD_SUCCESS send names that differ from their constants.
         */
        LOGIN_PAGE("login_page"),
        LOGIN_SUCCESS("login_success"),
        REGISTER_PAGE("register_page"),
        REGISTER_GENDER_PAGE("register_gender_page"),
        REGISTER_PREFERENCE_PAGE("register_preference_page"),
        REGISTER_BIRTHDAY_PAGE("register_birthday_page"),
        QUESTIONNAIRE_ONE("questionnaire_one"),
        QUESTIONNAIRE_TWO("questionnaire_two"),
        REGISTER_SUCCESS("register_success"),
        SETTINGS_PAGE("settings_page"),
        SINGLES_PAGE("singles_page"),
        VIEW_PROFILE("view_profile"),
        EDIT_PROFILE_PAGE("edit_profile_page"),
        PROFILE_UPDATED("profile_updated"),
        PREFERENCE_PAGE("preference_page"),
        MESSAGES_PAGE("messages_page"),
        MESSAGE_PAGE("message_page"),
        MESSAGE_SENT("message_sent"),
        PREMIUM_PAGE("premium_page"),
        PREMIUM_BUTTON_TAPPED("premium_continue_button_tapped"),
        FORGOT_PASSWORD_PAGE("forgot_password_page"),
        FORGOT_PASSWORD_SUCCESS("forgot_password_email_sent"),
        BOOKMARKS_PAGE("bookmarks_page"),
        BOOKMARK_SUCCESS("bookmark_success"),
        SUPER_LIKES_PAGE("super_likes_page"),
        SUPER_LIKE_SUCCESS("super_like_success"),
        MATCH_PAGE("match_page"),
        VIEW_MATCH_PROFILE("view_match_profile"),
        ADD_PHOTO_PROMPT("add_photo_prompt");

        private final String eventName;

        EventType(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }
    }

    /**
     * Gets the current timestamp in ISO 8601 format.
     * @return A string representing the current timestamp.
     */
    private static String getCurrentTimestamp() {
        // A new formatter on each call, because SimpleDateFormat is not safe to share across
        // threads. 'Z' writes the offset without a colon, e.g. +0530.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Sends a tracking event to the server on a background thread.
     * @param event The name of the event.
     * @param properties A JSON object containing additional properties for the event.
     */
    private static void sendEventToServer(String event, JSONObject properties) {
        // Each event gets its own thread, so events can reach the server in any order. A failure
        // is only logged, never retried.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(System.getProperty("singles420.analyticsUrl", "http://ads.example/analytics/track-event/"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                // Create main JSON object with the event data
                JSONObject eventData = new JSONObject();
                eventData.put("event", event);
                eventData.put("properties", properties);

                try (OutputStream os = conn.getOutputStream()) {
                    // Encoded as UTF-8, to agree with the JSON content type.
                    byte[] input = eventData.toString().getBytes("UTF-8");
                    os.write(input, 0, input.length);
                }

                // Reading the code completes the request. Any code other than 200, including 201
                // or 204, is logged as an error.
                int responseCode = conn.getResponseCode();
                if (responseCode != 200) {
                    Log.e("Analytics", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                // Covers URL, network and JSON failures alike, so an error never escapes the
                // thread.
                Log.e("Analytics", "Error: " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Publicly tracks an event with a type and optional properties.
     * This is the main method for other classes to use to send analytics data.
     * @param eventType The type of event to track.
     * @param properties (Optional) A map containing additional properties for the event.
     */
    public static void trackEvent(EventType eventType, Map<String, Object> properties) {
        // Ensure properties map is not null
        if (properties == null) {
            properties = new HashMap<>();
        }

        // Add common properties: OS and timestamp
        properties.put("os", "Android");
        properties.put("timestamp", getCurrentTimestamp());

        // Convert properties map to JSONObject
        JSONObject jsonProperties = new JSONObject();
        try {
            // The first entry JSONObject rejects stops the loop. Entries copied before it are
            // kept, and the event is still sent with them.
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                jsonProperties.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.e("Analytics", "Error converting properties to JSON: " + e.getMessage(), e);
        }

        // Send the event to the server
        sendEventToServer(eventType.getEventName(), jsonProperties);
    }

    /**
     * Publicly tracks an event with no additional properties.
     * @param eventType The type of event to track.
     */
    public static void trackEvent(EventType eventType) {
        trackEvent(eventType, null); // Call the main trackEvent method with null properties
    }
}
