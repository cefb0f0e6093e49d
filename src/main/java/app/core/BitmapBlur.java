/*
 * Blurs a bitmap with the RenderScript blur intrinsic. copyPixels first redraws the source into a
 * new ARGB_8888 bitmap, and blur feeds that copy into the intrinsic to fill a same-sized output
 * bitmap.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    /**
     * Copies every pixel through an int array into an ARGB_8888 bitmap; for example, a 100×80
     * source needs an array of 8000 ints.
     */
    private static Bitmap copyPixels(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        int numPixels = width*height;

        int[] pixels = new int[numPixels];
        bmpOriginal.getPixels(pixels, 0, bmpOriginal.getWidth(), 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight());
        Bitmap blurred = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, blurred.getWidth(), 0, 0, blurred.getWidth(), blurred.getHeight());
        return blurred;
    }

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        Bitmap bmWithoutConfig;
        try {
            // The copy makes the input four bytes per pixel, matching the U8_4 element that the
            // intrinsic is created with.
            bmWithoutConfig = copyPixels(bitmap);
        }catch (Exception ex) {
            ex.printStackTrace();
            // If copying throws an Exception, the original bitmap is blurred unchanged; an Error
            // such as running out of memory is not caught here.
            bmWithoutConfig = bitmap;
        }


        Bitmap blurredBitmap = Bitmap.createBitmap(
                bmWithoutConfig.getWidth(), bmWithoutConfig.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bmWithoutConfig);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
        ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptBlur.setInput(input);
        // The intrinsic accepts radii above 0 up to 25; other values make setRadius throw.
        scriptBlur.setRadius(radius);
        scriptBlur.forEach(output);
        output.copyTo(blurredBitmap);
        // Releases the RenderScript context after the result has been copied out of the output
        // allocation.
        rs.destroy();

        return blurredBitmap;
    }
}
