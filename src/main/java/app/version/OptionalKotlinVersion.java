package app.version;

import runtime.LanguageVersion;

public final class OptionalKotlinVersion {
    /**
     * Returns null instead of failing when the runtime class cannot be loaded.
     */
    public static String getKotlinVersion() {
        try {
            return LanguageVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // The runtime library is not on the classpath.
            return null;
        }
    }
}
