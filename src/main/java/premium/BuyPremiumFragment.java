/*
 * Runs a subscription purchase screen through an IabHelper. onCreateView wires the buttons and
 * starts billing setup; a failed setup nulls billingHelper, and onContinueClicked then shows an
 * error instead of querying. Continue queries the inventory: an existing subscription goes to a
 * restore dialog, and otherwise the purchase flow starts. A purchase or restore is checked through
 * SinglesService.checkSubscription and then consumed, and each consume outcome ends in
 * onPurchaseConsumed, which clears the loading state and notifies the listener. The host activity
 * must forward activity results through handleActivityResult and set a listener before the buttons
 * are used.
 */
package premium;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import api.ApiError;
import api.IabHelper;
import api.Inventory;
import api.Purchase;

import app.core.DialogUtils;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.views.LoadingDialog;

public class BuyPremiumFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to null when setup fails and in onDestroy; onContinueClicked and handleActivityResult
     * check for null before using it.
     */
    IabHelper billingHelper;
    /**
     * Called without a null check from the cancel and completion paths, so it must be set before
     * the user can tap a button.
     */
    PremiumListener listener;

    TextView descriptionView;
    Button cancelButton;
    Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy_premium, container, false);

        ImageView icon = root.findViewById(R.id.message_image_view);
        IconDrawable messageDrawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_comments_o);
        messageDrawable.colorRes(R.color.new_green);
        messageDrawable.sizeDp(60);

        icon.setImageDrawable(messageDrawable);

        cancelButton = root.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        continueButton = root.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        descriptionView = root.findViewById(R.id.pre_desc);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        // create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Setup runs asynchronously, so until onSetupFinished reports, billingHelper stays
        // non-null even if setup later fails.
        billingHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(ApiError result) {
                // Dropping the helper makes later Continue taps show the connection error rather
                // than calling into a helper that failed to set up.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    billingHelper = null;
                    showError("There was a problem setting up in-app billing: " + result.getMessage());
                }
                else {
                    Log.d("FTSFTS", "In-app billing is set up OK");
                }
            }
        });

        return root;
    }

    private void showError(String message) {
        DialogUtils.showError(getActivity(), "Oops!", message);
    }

    /**
     * Despite the name, it does not open the store: it checks the token with SinglesService and,
     * in onSuccess, consumes the purchase. consumeListener, or a direct call if consumeAsync
     * throws, then finishes through onPurchaseConsumed.
     */
    private void launchPurchaseFlow(final Purchase purchase, String token) {
        SinglesService.getInstance().checkSubscription(getActivity(), token, new SinglesService.SubscriptionCallback() {

            @Override
            public void onSuccess() {
                try {
                    billingHelper.consumeAsync(purchase, consumeListener);
                } catch (IabHelper.IabException e) {
                    onPurchaseConsumed();
                }
            }
        });
    }

    /**
     * Opens the store purchase flow for the subscription; its result arrives in purchaseListener.
     */
    private void startPurchase() {
        try {
            String developerPayload = "mypurchasetoken";
            billingHelper.launchPurchaseFlow(getActivity(), "singles420.entrision.com.singles420.420premium.autorenewing", 10001, purchaseListener, developerPayload);
        } catch (IabHelper.IabException e) {
            showError("An unknown error occurred.");
        }
    }

    /**
     * A restore takes the same check-and-consume path as a new purchase, and it starts only when
     * the user taps OK.
     */
    private void showAlreadyPremium(final Purchase purchase, final String token) {
        new AlertDialog.Builder(getActivity())
                .setTitle("You're already in!")
                .setMessage("Looks like you're already a 420 Premium member! Your existing subscription has been restored. Message away!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLoading(true);
                        launchPurchaseFlow(purchase, token);
                    }
                })
                .show();
    }

    /**
     * Disables Continue while a request runs so it cannot be started twice, and shows or dismisses
     * the shared loading dialog.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            continueButton.setEnabled(false);
            LoadingDialog.show(getActivity(), R.string.loading);
        } else {
            continueButton.setEnabled(true);
            LoadingDialog.dismiss();
        }
    }

    /**
     * The single end point of the check-and-consume path, whether consumption succeeded, failed or
     * threw; it re-enables Continue before notifying the listener.
     */
    private void onPurchaseConsumed() {
        setLoading(false);
        listener.onPremiumFailed();
    }

    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ApiError result, Purchase purchase) {
            // Failures return before setLoading, so no loading dialog appears and Continue stays
            // enabled.
            if (result.isFailure()) {
                // Handle error; -1005 means the user cancelled
                if (result.getResponse() != -1005) {
                    showError("Error purchasing: " + result.getMessage());
                }
                return;
            }
            else {
                // The loading dialog stays up until onPurchaseConsumed runs.
                setLoading(true);

                String token = purchase.getToken();
                launchPurchaseFlow(purchase, token);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, ApiError result) {
            // The result is only logged; onPurchaseConsumed runs for success and failure alike.
            Log.d("FTSFTS", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            onPurchaseConsumed();
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.OnQueryInventoryListener inventoryListener = new IabHelper.OnQueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(ApiError result, Inventory inventory) {

            //Check if the user is already subscribed
            if (inventory.hasPurchase("singles420.entrision.com.singles420.420premium.autorenewing")) {
                // An existing subscription goes to the restore dialog with its own token instead
                // of buying again.
                final Purchase purchase = inventory.getPurchase("singles420.entrision.com.singles420.420premium.autorenewing");
                final String token = purchase.getToken();
                showAlreadyPremium(purchase, token);
            }
            else {
                startPurchase();
            }
        }
    };

    public void onCancelClicked() {
        listener.onPremiumCancelled();
    }

    public void onContinueClicked() {
        // billingHelper is null after a failed setup or after onDestroy.
        if (billingHelper == null) {
            showError("We were unable to connect to the Google Play store.");
            return;
        }

        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabException e) {
            showError("An unknown error occurred.");
        }
    }

    /**
     * Returns the helper's answer, or false when no helper exists.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            return billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void setListener(PremiumListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing connection and nulls the field, so later calls take the no-helper
        // branches.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the two buttons stored in onCreateView; clicks from other
        // views are ignored.
        if (v == cancelButton) onCancelClicked();
        else if (v == continueButton) onContinueClicked();
    }

    public interface PremiumListener {
        void onPremiumCancelled();
        void onPremiumFailed();
    }
}
