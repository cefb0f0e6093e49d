/*
 * Value key that identifies an image size by width, height and sample size. It can be used in
 * hash-based collections because equals and hashCode use the same three fields.
 */
package app.image;

public class SizeKey {

    private int width;
    private int height;
    private int sampleSize;

    public SizeKey(int width, int height, int sampleSize) {
        this.width = width;
        this.height = height;
        this.sampleSize = sampleSize;
    }

    public int getHeight() {
        return height;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only objects of exactly the same class are equal, so subclasses never match.
        if (o == null || getClass() != o.getClass()) return false;

        SizeKey sizeKey = (SizeKey) o;

        if (width != sizeKey.width) return false;
        if (height != sizeKey.height) return false;
        return sampleSize == sizeKey.sampleSize;

    }

    @Override
    public int hashCode() {
        // Mixes the fields with 31 as the multiplier; for width 2, height 3 and sample 1,
        // (2·31+3)·31+1 gives 2016.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + sampleSize;
        return result;
    }
}
