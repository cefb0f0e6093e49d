/*
 * Stores the signed-in user's data in one private SharedPreferences file, whose name comes from a
 * string resource: id, email, auth token, FCM token and its sent flag, theme, last location,
 * subscription expiry and issue flag, per-step education flags, and a list of old ids. It also
 * holds two helpers that touch no stored data, one for age and one for distance. Each method
 * reopens the file from the given Context, so the object keeps no state of its own. Old ids sit
 * under a key built from the stored email, so those methods act on whichever email is saved when
 * they run. Most writes use commit, which blocks until written; addOldId, clearOldIds and
 * setFcmTokenSent use apply, which writes in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONObject;

import api.ProfileApi;
import singles420.entrision.com.singles420.R;

public class UserPrefs {

    /**
     * Our preference key, that stores if we have sent
     * our FCM token to the server.
     */
    private static final String SENT_TOKEN_TO_SERVER = "sentFcmTokenToServer";
    private static final String PREF_KEY_USER_ID = "userID";
    private static final String PREF_KEY_USER_EMAIL = "email";
    /**
     * Used only as a suffix after the stored email, so each email gets its own old-id list.
     */
    private static final String PREF_KEY_OLD_IDs = "oldIds";
    private static final String PREF_KEY_AUTH_TOKEN = "authToken";
    private static final String PREF_KEY_FCM_TOKEN = "fcmToken";
    private static final String PREF_KEY_THEME = "theme";
    private static final String PREF_KEY_LATITUDE = "latitude";
    private static final String PREF_KEY_LONGITUDE = "longitude";
    /**
     * Holds the expiry as epoch milliseconds, written by setSubscriptionExpiry.
     */
    private static final String PREF_KEY_SUBSCRIPTION_EXPIRES_AT = "userSubscriptionExpiresAt";
    private static final String PREF_KEY_SUBSCRIPTION_ISSUE = "userSubscriptionIssue";

    /**
     * Builds one key per step, for example step 3 gives "educationStep3", so each step keeps its
     * own flag.
     */
    private String educationStepKey(int stepIndex) {
        return String.format("educationStep%d", stepIndex);
    }

    /**
     * With no stored value this yields the zero epoch instant, which is in the past, so
     * isSubscriptionActive then reports false.
     */
    private Date getSubscriptionExpiry(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        long expiry = storedPref.getLong(PREF_KEY_SUBSCRIPTION_EXPIRES_AT, 0);
        return new Date(expiry);
    }

    public void resetTheme(Context ctx, int themeNumber){
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putInt(PREF_KEY_THEME, themeNumber);
        editor.commit();
    }

    public void setEmail(String email, Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putString(PREF_KEY_USER_EMAIL, email);
        editor.commit();
    }

    public void setUserId(Integer userId, Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putInt(PREF_KEY_USER_ID, userId);
        editor.commit();
    }

    /**
     * Expects an object with a "user" member holding "id", "authentication_token" and "email"; the
     * casts need the id to parse as an Integer and the others as Strings. Any parse or cast
     * failure is caught and only printed, and values written before the failing step stay saved,
     * so a missing token can leave a new id beside an old token.
     */
    public void saveLoginResponse(Context ctx, String resp){
        try {
            JSONObject object = new JSONObject(resp);
            JSONObject user = object.getJSONObject("user");
            Integer userId = (Integer) user.get("id");
            String token = (String) user.get("authentication_token");
            String email = (String) user.get("email");
            // Runs after all three values are read, so a missing or mistyped field aborts before
            // anything is written.
            setUserId(userId, ctx);
            setAuthToken(token, ctx);
            setEmail(email, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole list with the new id appended, every id followed by a comma, so 4 and 7
     * plus 9 become "4,7,9,". Duplicates are not checked. The apply call updates the in-memory
     * copy at once, so a following getOldIds already sees the new id.
     */
    public void addOldId(Context ctx, int id) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        ArrayList<Integer> idsList = getOldIds(ctx);
        StringBuilder sb = new StringBuilder();
        idsList.add(id);
        for (int i = 0; i < idsList.size(); i++) {
            Integer oldId = idsList.get(i);
            sb.append(oldId);
            sb.append(",");
        }
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putString(getEmail(ctx) + PREF_KEY_OLD_IDs, sb.toString()); // keyed by the user's email
        editor.apply();
    }

    /**
     * Removes every key in the file, including tokens and the old-id lists of all emails.
     */
    public void clearPreferences(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Parses a yyyy-MM-dd string and returns whole years, or -1 when parsing fails. The year
     * difference is lowered by one if this year's birthday has not come yet: with a year gap of
     * 24, birth on the 15th and today the 10th of the same month, the result is 23.
     */
    public int getAgeFromBirthdate(String dateOfBirth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int age = -1;
        try {
            Date date = sdf.parse(dateOfBirth);
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            Calendar today = Calendar.getInstance();

            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            // Calendar months are compared as numbers, so an earlier month here means the birthday
            // is still ahead this year.
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        } catch (ParseException e) {
            System.out.println("BIRTHDATE ERROR ");
        }
        return age;
    }

    public boolean isFcmTokenSent(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getBoolean(SENT_TOKEN_TO_SERVER, false);
    }

    public String getAuthToken(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getString(PREF_KEY_AUTH_TOKEN, "");
    }

    /**
     * Location.distanceBetween puts the distance in metres into results[0]; multiplying by
     * 0.00062137 converts to miles and the int cast truncates, so 2000 m gives 1.24 and returns 1.
     */
    public int getDistanceMiles(double lat1, double lon1, double lat2,
                                double lon2) {
        float[] results = new float[5];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return (int) (results[0] * 0.00062137);
    }

    public String getFcmToken(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getString(PREF_KEY_FCM_TOKEN, "");
    }

    public boolean isEducationStepDone(Context ctx, int stepIndex) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getBoolean(educationStepKey(stepIndex), false);
    }

    /**
     * The value was stored as a float, so only about seven significant digits survive; the result
     * is 0 when no location has been saved.
     */
    public double getLatitude(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getFloat(PREF_KEY_LATITUDE, 0);
    }

    public double getLongitude(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getFloat(PREF_KEY_LONGITUDE, 0);
    }

    /**
     * Reads the comma-separated list written by addOldId, stopping at the end of the tokens, at
     * the first unparsable token, or at the first 0, which the loop treats as an end marker. The
     * exception ends the loop, so "4,7,9," gives 4, 7 and 9, and an empty or missing value gives
     * an empty list.
     */
    public ArrayList<Integer> getOldIds(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        String ids = storedPref.getString(getEmail(ctx) + PREF_KEY_OLD_IDs, "");
        StringTokenizer st = new StringTokenizer(ids, ",");
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            while (true) {
                int newId = Integer.parseInt(st.nextToken());
                if (newId == 0)
                    break;
                list.add(newId);
            }
        } catch (Exception e) {
            // no more tokens or an unparsable one
        }
        return list;
    }

    /**
     * Strictly after the current time, so an expiry equal to now already counts as inactive.
     */
    public boolean isSubscriptionActive(Context ctx){
        Date expiryDate = getSubscriptionExpiry(ctx);
        Date now = new Date();
        return expiryDate.after(now);
    }

    public boolean isSubscriptionIssue(Context ctx){
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getBoolean(PREF_KEY_SUBSCRIPTION_ISSUE, false);
    }

    /**
     * Theme 1 is returned until resetTheme stores another number.
     */
    public int getTheme(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getInt(PREF_KEY_THEME, 1);
    }

    public String getEmail(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getString(PREF_KEY_USER_EMAIL, "");
    }

    /**
     * Returns -1 while no id has been saved.
     */
    public Integer getUserId(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        return storedPref.getInt(PREF_KEY_USER_ID, -1);
    }

    public void clearOldIds(Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        // Removes only the list of the currently stored email; lists saved under other emails
        // stay.
        editor.remove(getEmail(ctx) + PREF_KEY_OLD_IDs); // keyed by the user's email
        editor.apply();
    }

    public void setFcmTokenSent(Context ctx, boolean sentFcmToken) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putBoolean(SENT_TOKEN_TO_SERVER, sentFcmToken);
        editor.apply();
    }

    /**
     * Besides saving the token, this sets the static ProfileApi.authToken, so code reading that
     * field gets the new value without reopening the preferences.
     */
    public void setAuthToken(String token, Context ctx) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putString(PREF_KEY_AUTH_TOKEN, token);
        editor.commit();
        ProfileApi.authToken = token;
    }

    public void setFcmToken(Context ctx, String token) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putString(PREF_KEY_FCM_TOKEN, token);
        editor.commit();
    }

    public void markEducationStepDone(Context ctx, int stepIndex) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putBoolean(educationStepKey(stepIndex), true);
        editor.commit();
    }

    /**
     * Both coordinates are narrowed to float before storing, losing precision beyond about seven
     * significant digits.
     */
    public void setLocation(Context ctx, double latitude, double longitude) {
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putFloat(PREF_KEY_LATITUDE, (float) latitude);
        editor.putFloat(PREF_KEY_LONGITUDE, (float) longitude);
        editor.commit();
    }

    /**
     * A null date removes the stored expiry, so getSubscriptionExpiry falls back to 0 and the
     * subscription then reads as inactive.
     */
    public void setSubscriptionExpiry(Context ctx, Date expiryDate){
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        if(expiryDate == null)
            editor.remove(PREF_KEY_SUBSCRIPTION_EXPIRES_AT);
        else
            editor.putLong(PREF_KEY_SUBSCRIPTION_EXPIRES_AT, expiryDate.getTime());
        editor.commit();
    }

    /**
     * The flag defaults to false in isSubscriptionIssue until this stores a value.
     */
    public void setSubscriptionIssue(Context ctx, boolean issue){
        SharedPreferences storedPref = ctx.getSharedPreferences(ctx.getString(R.string.prefsFile), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPref.edit();
        editor.putBoolean(PREF_KEY_SUBSCRIPTION_ISSUE, issue);
        editor.commit();
    }
}
