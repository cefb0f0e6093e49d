/*
 * Builds container components that add a LibraryVersion to the shared LibraryVersion set. The
 * version comes either from a fixed string or from an extractor run on the app Context.
 */
package app.version;

import android.content.Context;

import component.Component;
import component.ComponentContainer;
import component.Dependency;

public class VersionComponentFactory {
    public static Component<?> create(String libraryName, String version) {
        // The version string is fixed now, at registration time.
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }


    public static Component<?> createWithExtractor(String libraryName, VersionExtractor<Context> extractor) {
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(c -> buildInfo(libraryName, extractor, c))
                .build();
    }

    private static LibraryVersion buildInfo(String libraryName, VersionExtractor<Context> versionExtractor, ComponentContainer container) {
        Context ctx = container.get(Context.class);
        return LibraryVersion.create(libraryName, versionExtractor.extract(ctx));
    }

    /**
     * Turns a value of type T into a version string; it is used here with Context.
     */
    public interface VersionExtractor<T> {
        String extract(T t);
    }
}
