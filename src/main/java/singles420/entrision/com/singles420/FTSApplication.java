/*
 * Prepares app-wide state when the process starts: onCreate runs superclass setup, then
 * initServices builds the AppManager singleton with the application context and loads saved app
 * data into Globals.appData, before icon, AppUtils and startup initialization run.
 */
package singles420.entrision.com.singles420;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import startup.StartupInitializer;

import java.util.Random;

import core.AppUtils;
import globals.Globals;

public class FTSApplication extends n0.b_2 {

    Random random = new Random();


    protected void initServices()
    {
        AppManager.getInstance();
        AppManager.getInstance().init(getApplicationContext());
        Globals.appData = new AppUtils().loadAppData(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        n0.a_2.l(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        initServices();
        /* Add Font Awesome Icons */
        Iconify.with(new FontAwesomeModule());
        new AppUtils().initialize(this);
        StartupInitializer.init(this);
        // MODE_NIGHT_NO keeps every screen in the light theme whatever the device's dark-mode
        // setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

}
