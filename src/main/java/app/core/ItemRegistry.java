/*
 * One process-wide enum instance that holds a shared, mutable list of strings.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public enum ItemRegistry {

    INSTANCE;

    public List<String> items = new ArrayList<>();
}
