/*
 * Holds one process-wide instance, created on the first getInstance call; later calls return it
 * whatever context they pass.
 */
package app.core;

import android.content.Context;

public class AppSingleton
{

    private static AppSingleton instance;


    private AppSingleton(Context context)
    {
    }

    public static AppSingleton getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppSingleton(context);
        }
        return instance;
    }


}
