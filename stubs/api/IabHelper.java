// Stand-in for the in-app-billing helper (IabHelper) the project bundled as its own sources and the
// first commit lacks. No store is here: setup succeeds, nothing is owned unless a test marks it with
// setOwned, and a purchase flow answers unpaid (billing unavailable).
package api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int HELPER_NOT_READY = -1001;

    public static class IabException extends ApiException {
        public IabException(int response, String message) {
            super(response, message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(ApiError result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(ApiError result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(ApiError result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ApiError result);
    }

    // The user's owned items by product id. Nothing in the app adds one: only a test's setOwned.
    private static final Map<String, Purchase> owned = new HashMap<>();

    /** Marks a product owned under a purchase token, or not owned when the token is null. */
    public static void setOwned(String sku, String token) {
        if (token == null) {
            owned.remove(sku);
        } else {
            owned.put(sku, new Purchase(sku, token));
        }
    }

    private boolean setUp;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        setUp = true;
        listener.onSetupFinished(new ApiError(OK, "Setup successful."));
    }

    private void checkReady() throws IabException {
        if (!setUp || disposed) {
            throw new IabException(HELPER_NOT_READY, "Billing helper is not set up.");
        }
    }

    public void queryInventoryAsync(OnQueryInventoryListener listener) throws IabException {
        checkReady();
        listener.onQueryInventoryFinished(new ApiError(OK, "Inventory refresh successful."),
                new Inventory(new HashMap<>(owned)));
    }

    /** There is no store to take a payment, so the flow ends unpaid at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) throws IabException {
        checkReady();
        listener.onPurchaseFinished(new ApiError(BILLING_UNAVAILABLE,
                "Billing is unavailable: no store can take the payment for " + sku + "."), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabException {
        checkReady();
        boolean wasOwned = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, wasOwned
                ? new ApiError(OK, "Successful consume of sku " + purchase.getSku() + ".")
                : new ApiError(ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku() + "."));
    }

    /** No purchase activity is ever started here, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
