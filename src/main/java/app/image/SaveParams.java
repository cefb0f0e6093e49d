/*
 * Immutable settings for writing an image: the output width and height, the compression format and
 * quality, filename prefix and suffix, and the SizeKey it belongs to. All of these are set only in
 * the constructor.
 */
package app.image;

import android.graphics.Bitmap;

public class SaveParams {

    private int width;
    private int height;
    private Bitmap.CompressFormat format;
    private int quality;
    private String prefix;
    private String suffix;
    private SizeKey size;

    public SaveParams(int width, int height, Bitmap.CompressFormat format, int quality, String prefix, String suffix, SizeKey size) {

        this.width = width;
        this.height = height;
        this.format = format;
        // Stored as given, without a range check; Bitmap.compress expects 0 to 100.
        this.quality = quality;
        this.prefix = prefix;
        this.suffix = suffix;
        // Stored by reference; SizeKey's equality and hash depend on its width, height and sample
        // size.
        this.size = size;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public SizeKey getSize() {
        return size;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
