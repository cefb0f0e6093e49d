package app.version;

import kotlin.KotlinVersion;

public final class OptionalKotlinVersion {
    /**
     * Returns null instead of failing when the runtime class cannot be loaded.
     */
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // The runtime library is not on the classpath.
            return null;
        }
    }
}
