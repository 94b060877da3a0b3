/*
 * Stand-in for the app store's in-app billing service, which cannot be had here. It answers as a
 * store that holds no purchase of this user: setup succeeds, the inventory owns nothing and every
 * purchase flow ends unpaid. Only a test's own call to own() makes an item owned.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Map<String, Purchase> owned = new HashMap<>();

    private boolean debugLogging = false;

    /**
     * Context and public key are ignored, so no purchase signature is ever verified as the store
     * helper does.
     */
    public BillingHelper(Context context, String publicKey) {
    }

    /**
     * For tests only: the store holds this purchase from now on.
     */
    public static void own(String sku, String developerPayload) {
        owned.put(sku, new Purchase(sku, developerPayload));
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful"));
    }

    /**
     * The inventory holds the owned purchases among skus, each with its details.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            Purchase purchase = owned.get(sku);
            if (purchase != null)
                inventory.add(purchase, querySkuDetails ? new SkuDetails(sku, "") : null);
        }
        if (debugLogging)
            Log.d("BillingHelper", "Inventory: " + inventory);
        listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful"), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        // Answers USER_CANCELED with no purchase at once, where the store shows a purchase screen
        // and answers later.
        listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "User canceled"), null);
    }

    public void dispose() {
    }
}
