/*
 * Builds a space-separated "name/version" list of libraries. The component gets the LibraryVersion
 * set from the container and formats it once, then adds the global VersionRegistry's versions at
 * each getVersionString call.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import component.Component;
import component.ComponentContainer;
import component.Dependency;

public class LibraryVersionInfo implements VersionStringProvider {
    private final String libraryVersions;
    private final VersionRegistry extraSources;

    LibraryVersionInfo(Set<LibraryVersion> libraryVersions, VersionRegistry extraSources) {
        // Formatted once here, so later changes to the passed set don't show up.
        this.libraryVersions = formatLibraries(libraryVersions);
        this.extraSources = extraSources;
    }

    public static Component<VersionStringProvider> component() {
        return Component.builder(VersionStringProvider.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(c -> create(c))
                .build();
    }

    private static VersionStringProvider create(ComponentContainer c) {
        return new LibraryVersionInfo(
                c.getSet(LibraryVersion.class),
                VersionRegistry.getInstance()
        );
    }

    @Override
    public String getVersionString() {
        String libraries = libraryVersions;
        // The registry is read on every call, so versions added after construction still appear,
        // after one separating space.
        if (!this.extraSources.getVersions().isEmpty()) {
            libraries += " ";
            libraries += formatLibraries(extraSources.getVersions());
        }
        return libraries;
    }

    private static String formatLibraries(Set<LibraryVersion> libraries) {
        StringBuilder librariesString = new StringBuilder();
        Iterator<LibraryVersion> it = libraries.iterator();
        // The order follows the set's iteration order. For example, "a" at "1" and "b" at "2" give
        // "a/1 b/2"; an empty set gives "".
        while (it.hasNext()) {
            LibraryVersion library = it.next();
            librariesString.append(library.getName()).append('/').append(library.getVersion());
            if (it.hasNext()) {
                librariesString.append(' ');
            }
        }

        return librariesString.toString();
    }
}
