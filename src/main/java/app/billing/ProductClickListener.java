/*
 * Click handler for the purchase screen whose type picks the action. Types 0 and 2 forward the
 * click to the activity's upgrade handler. Types other than 0, 1 and 2 show a dialog with the
 * SkuDetails of the product whose ID is stored as the view's tag.
 */
package app.billing;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

import app.util.Check;

import xyz.zenlenex.billing.InAppPurchaseActivity;

public final class ProductClickListener implements View.OnClickListener {

    public final int type;
    public final InAppPurchaseActivity activity;

    public ProductClickListener(InAppPurchaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                activity.onUpgradeButtonClicked(view);
                break;
            case 1:
                String productId = (String) view.getTag();
                break;
            case 2:
                activity.onUpgradeButtonClicked(view);
                break;
            default:
                productId = (String) view.getTag();
                // Looks the product up by the view's tag; a missing entry or missing details
                // yields placeholder text instead of failing.
                ProductEntry ph = activity.productViews.get(productId);
                String debugText = "ph=null";
                if (ph != null) {
                    SkuDetails skuDetails = ph.getSkuDetails();
                    debugText = (skuDetails != null) ? skuDetails.toString() : "skuDetails=null";
                }
                Check.showDialog(activity, "SkuDetails", debugText);
        }
    }

}
