package checks;

import android.util.Log;

/** Checks the code states about itself. */
public final class Asserts {

    private static final String TAG = "Asserts";

    private Asserts() {
    }

    /** Throws a NullPointerException with the message when ref is null. */
    public static void checkNotNull(String message, Object ref) {
        if (ref == null) {
            throw new NullPointerException(message);
        }
    }

    /** Logs a state that should not occur; the caller goes on with its own fallback. */
    public static void fail(String message) {
        Log.e(TAG, message);
    }
}
