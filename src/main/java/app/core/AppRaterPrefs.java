/*
 * Keeps a "matched with a single" flag in the private "apprater" preferences file. Setting it
 * writes true; clearing it writes false and also resets the inherited RatePrompt state.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRaterPrefs extends rating.RatePrompt
{


    /**
     * Stored in the "apprater" preferences file.
     */
    private static final String KEY_MATCHED = "did_match_with_single";

    public static boolean hasMatchedWithSingle(Context context) {
        // Returns false when the flag has never been written.
        return context.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean(KEY_MATCHED, false);
    }


    public static void setMatchedWithSingle(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_MATCHED, true);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }


    public static void clearMatched(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_MATCHED, false);
        editor.apply();
        // Runs after the flag is cleared, so the flag and the prompt state are reset together.
        rating.RatePrompt.reset(context);
    }
}
