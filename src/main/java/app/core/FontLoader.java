/*
 * Loads a font from the app's assets by base name, falling back to the default typeface.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {
    public static Typeface loadTypeface(Context context, String filename) {
        if (filename == null) {
            return Typeface.DEFAULT;
        }

        AssetManager am = context.getApplicationContext().getAssets();
        // The ".ttf" extension is appended, so a name of "Title" loads the asset "Title.ttf".
        Typeface typeface = Typeface.createFromAsset(am, filename + ".ttf");
        return (typeface == null) ? Typeface.DEFAULT : typeface;
    }
}
