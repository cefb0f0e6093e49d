package app.core;

import android.content.Context;

/**
 * Exposes the matched flag in AppRaterPrefs through one lazily created instance.
 */
public class RaterManager
{


    private static RaterManager instance;

    public static RaterManager getInstance()
    {
        if (instance == null)
        {
            instance = new RaterManager();
        }
        return instance;
    }


    public void initialize(Context context) {
    }

    public void markMatched(Context context)
    {
        // Writes true into the "apprater" preferences.
        AppRaterPrefs.setMatchedWithSingle(context);
    }

    public void checkMatched(Context context)
    {
        AppRaterPrefs.hasMatchedWithSingle(context);
    }

    public void resetMatched(Context context)
    {
        // Writes false and also resets the RatePrompt state.
        AppRaterPrefs.clearMatched(context);
    }
}
