/*
 * Fetches an image URL over HttpURLConnection on a new thread for each load call. The whole body
 * is buffered in memory, with progress reported after each chunk, and is then decoded with
 * BitmapFactory. The result arrives through onBitmap, or through onError with NETWORK or DECODE.
 */
package singles420.entrision.com.singles420;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image on a background thread; the callbacks run on that thread.
 */
public class ImageLoader {

    public enum ImageError {
        NETWORK,
        DECODE
    }

    public interface Callback {
        void onError(ImageError error);
        void onBitmap(Bitmap bitmap);
        void onProgress(int loaded);
    }

    private final Callback callback;

    public ImageLoader(Callback callback) {
        this.callback = callback;
    }

    public void load(final String url, final boolean useCache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Passing false asks the connection to skip any HTTP response cache.
                    connection.setUseCaches(useCache);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                        // The count is cumulative: reads of 8192 and then 3000 bytes report 8192
                        // and then 11192.
                        callback.onProgress(bytes.size());
                    }
                    in.close();
                } catch (IOException e) {
                    // A failure to connect or read ends here before any decoding, and so does an
                    // HTTP error status, because getInputStream throws for one.
                    callback.onError(ImageError.NETWORK);
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                // decodeByteArray returns null for bytes that are not a supported image, such as
                // an HTML error page.
                if (bitmap == null) {
                    callback.onError(ImageError.DECODE);
                    return;
                }
                callback.onBitmap(bitmap);
            }
        }).start();
    }
}
