/*
 * Holds one product row of the purchase screen: its product ID, title and view, plus SkuDetails
 * filled in later and read through a synchronized getter.
 */
package app.billing;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

public final class ProductEntry {

    public final String productId;
    public final String title;
    public final View view;
    public SkuDetails skuDetails;

    public ProductEntry(String productId, String title, View view) {
        this.productId = productId;
        this.title = title;
        this.view = view;
    }

    public final synchronized SkuDetails getSkuDetails() {
        return skuDetails;
    }

}
