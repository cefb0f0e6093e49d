/*
 * Turns a bitmap into a Base64 string of its JPEG encoding at quality 75.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import android.util.Base64;

public class BitmapEncoder {

    private static String encodeBase64(Bitmap photoBmp, Bitmap.CompressFormat format, int quality ) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        photoBmp.compress(format, quality, outputStream);
        // Base64.DEFAULT wraps the output into lines, so the string contains newlines.
        return Base64.encodeToString(outputStream
                .toByteArray(), Base64.DEFAULT);
    }

    public static String toBase64(Bitmap photoBmp) {
        // JPEG has no alpha channel, so transparency in the bitmap is lost.
        return encodeBase64(photoBmp, Bitmap.CompressFormat.JPEG, 75);
    }

}
