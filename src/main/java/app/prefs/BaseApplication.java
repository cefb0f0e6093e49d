package app.prefs;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import api.ProfileApi;
import singles420.entrision.com.singles420.SinglesApi;

/**
 * Hands the app context to SinglesApi, restores the stored auth token and registers the icon font
 * before any screen starts.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SinglesApi.getInstance().setContext(this);
        ProfileApi.authToken = new UserPrefs().getAuthToken(this);
        Iconify.with(new FontAwesomeModule());
    }
}
