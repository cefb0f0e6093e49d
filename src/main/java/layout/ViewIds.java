package layout;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIds {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Generates a value suitable for use in {@link View#setId(int)}.
     * @return a generated ID value
     */
    public static int generateViewId() {
        // The platform generator avoids clashes with IDs defined in resources.
        return View.generateViewId();
    }
}
