package singles420.entrision.com.singles420;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.prefs.UserPrefs;
import stubs.backend.BackendServer;

/**
 * Starts the backend stand-in once per sandbox and points the app at it; helpers to set up users
 * on the server, sign one in on the device, wait for the app's HTTP callbacks, type, click views by
 * their text, and read and answer dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static BackendServer server;
    private static final AtomicInteger counter = new AtomicInteger();
    private static final List<ActivityController<?>> started = new ArrayList<>();
    protected Application app;

    /** A user created on the server; password is "secret1". */
    public static class TestUser {
        public int id;
        public String email, password = "secret1", token, firstName;
    }

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("singles420.baseUrl", server.url());
        System.setProperty("singles420.analyticsUrl", server.analyticsUrl());
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots per authority; each test has its own files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The sandbox outlives a test: an activity left alive would be recreated by a later test's
     * night-mode change, against receivers that test no longer has.
     */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.destroy();
        }
        started.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Calls the backend directly (test set-up only); returns the JSON reply. */
    protected static JSONObject call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) request.header("Authorization", "Token token=" + token);
        String reply = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        return new JSONObject(reply.isEmpty() ? "{}" : reply);
    }

    /** Signs a user up on the server: sex "male"/"female", relating ""/"gay"/"transgender". */
    protected static TestUser newUser(String firstName, String sex, String relating) throws Exception {
        TestUser u = new TestUser();
        u.firstName = firstName;
        u.email = firstName.toLowerCase() + counter.incrementAndGet() + "@example.com";
        JSONObject user = new JSONObject().put("first_name", firstName).put("email", u.email)
                .put("password", u.password).put("birthday", "1990-04-15").put("sex", sex).put("relating", relating);
        JSONObject reply = call("POST", "users", null, new JSONObject().put("user", user).toString()).getJSONObject("user");
        u.id = reply.getInt("id");
        u.token = reply.getString("authentication_token");
        return u;
    }

    /** The user likes the other on the server; true when that makes a match. */
    protected static boolean like(TestUser who, TestUser whom) throws Exception {
        JSONObject response = new JSONObject().put("suggestion_id", whom.id).put("answer", true);
        return call("POST", "responses", who.token, new JSONObject().put("response", response).toString())
                .getJSONObject("response").getBoolean("match");
    }

    /** Uploads n small JPEGs (30x40) as the user's photos. */
    protected static void addPhotos(TestUser u, int n) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        JSONObject image = new JSONObject().put("image", new JSONObject().put("image", Base64.getEncoder().encodeToString(jpeg.toByteArray())));
        for (int i = 0; i < n; i++) call("POST", "images", u.token, image.toString());
    }

    /** Grants the location permissions and gives the device this last known GPS fix. */
    protected static void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Stores the user's session on the device, as a log-in does. */
    protected void signIn(TestUser u) throws Exception {
        JSONObject user = new JSONObject().put("id", u.id).put("authentication_token", u.token).put("email", u.email);
        new UserPrefs().saveLoginResponse(app, new JSONObject().put("user", user).toString());
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        started.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** Recreates a started activity, as the system does while another app is in front; returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) return (T) controller.recreate().get();
        }
        throw new AssertionError("not started here");
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not shown", view != null);
        view.performClick();
        idle();
    }

    /** Types the text into the screen's EditText with this id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with this text (buttons wired by android:onClick carry no id). */
    protected static void clickText(Activity activity, String text) {
        View view = findViewWithText(activity.getWindow().getDecorView(), text);
        assertTrue("no view " + text, view != null);
        view.performClick();
        idle();
    }

    /** The first view at or under root whose text is exactly this (shown or not), or null. */
    protected static View findViewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findViewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog, a platform or an AppCompat AlertDialog. */
    protected static void pressDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** All text shown in the latest dialog, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
