/*
 * Stand-in for the purchases and product details that the store's billing service reports
 * (see BillingHelper).
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks the library's getAllPurchases(), getAllOwnedSkus() and erasePurchase().
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    void add(Purchase purchase, SkuDetails skuDetails) {
        purchases.put(purchase.getSku(), purchase);
        if (skuDetails != null)
            details.put(purchase.getSku(), skuDetails);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    @Override
    public String toString() {
        return "purchases " + purchases.keySet();
    }
}
