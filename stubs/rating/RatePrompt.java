// Stand-in for the app-rater library (unidentified, not served) whose prompt AppRaterPrefs extends.
// Its state lives in the "apprater" preferences file, which AppRaterPrefs shares.
package rating;

import android.content.Context;

public class RatePrompt {

    /** Clears the prompt's stored state: the whole "apprater" preferences file. */
    public static void reset(Context context) {
        context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
