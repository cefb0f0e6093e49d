/*
 * Checks that Analytics.trackEvent reaches the test server under the event's wire name. The event
 * must carry the caller's properties plus the os and timestamp properties that the test expects
 * the app to add on its own.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import singles420.entrision.com.singles420.analytics.Analytics;

/** Analytics: the event reaches the backend stand-in. */
public class AnalyticsTest extends JobTestBase {

    /**
     * Returns the first received event whose "event" field equals name, or null when none has
     * arrived yet.
     */
    private JSONObject received(String name) {
        for (JSONObject e : server.events()) {
            if (e.optString("event").equals(name)) return e;
        }
        return null;
    }

    @Test
    public void trackEventPostsTheEventWithItsProperties() throws Exception {
        Map<String, Object> props = new HashMap<>();
        props.put("plan", "monthly");
        Analytics.trackEvent(Analytics.EventType.PREMIUM_BUTTON_TAPPED, props);
        // Sending is asynchronous, so the test waits for the event instead of checking at once.
        waitFor("event", () -> received("premium_continue_button_tapped") != null);

        JSONObject p = received("premium_continue_button_tapped").getJSONObject("properties");
        assertEquals("monthly", p.getString("plan"));
        assertEquals("Android", p.getString("os"));
        // The timestamp must be local time to the second with a numeric offset such as +0100 or
        // -0500, and no milliseconds.
        assertTrue(p.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
    }

    @Test
    public void eventWithoutPropertiesStillCarriesTheCommonOnes() throws Exception {
        Analytics.trackEvent(Analytics.EventType.FORGOT_PASSWORD_SUCCESS);
        waitFor("event", () -> received("forgot_password_email_sent") != null);
        assertEquals("Android", received("forgot_password_email_sent").getJSONObject("properties").getString("os"));
    }
}
