/*
 * Stand-in for a product's details from the store's billing service (see BillingHelper). The
 * stand-in has no catalogue: the title is the sku.
 */
package unnamed;

public class SkuDetails {

    private final String title;
    private final String price;

    /**
     * Built from title and price, not store JSON.
     */
    public SkuDetails(String title, String price) {
        this.title = title;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
