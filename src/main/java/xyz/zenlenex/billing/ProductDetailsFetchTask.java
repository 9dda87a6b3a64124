package xyz.zenlenex.billing;

import app.billing.BillingManager;
import app.billing.ProductEntry;

import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/**
 * Run once connected when the upgrade button is pressed before the product's details are known:
 * fetches them and refreshes the product cards. The purchase itself is not started; the next press
 * starts it. A failed fetch is reported through the manager.
 */
public final class ProductDetailsFetchTask implements Runnable
{
    public final InAppPurchaseActivity activity;
    public final ProductEntry productEntry;

    public ProductDetailsFetchTask(final InAppPurchaseActivity activity, final ProductEntry productEntry)
    {
        this.activity = activity;
        this.productEntry = productEntry;
    }

    @Override
    public final void run()
    {
        final BillingManager billingManager = BillingManager.getInstance();
        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productEntry.productId))
                .setType("inapp")
                .build();
        billingManager.getClient().querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() != 0)
            {
                billingManager.logError(result, BillingManager.describeResponseCode(result.getResponseCode()));
                return;
            }
            WhenConnectedListener.storeDetails(list);
            InAppPurchaseActivity.applySkuDetails(activity, list);
        });
    }
}
