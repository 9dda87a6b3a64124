package xyz.zenlenex.billing;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

/**
 * Starts the Play purchase sheet for the product once the billing client is connected. The outcome
 * arrives through the purchases-updated listener; a refused start or a failed connection is
 * reported through the manager.
 */
public final class BillingFlowLauncher implements BillingClientStateListener
{
    public final BillingManager manager;
    public final SkuDetails skuDetails;
    public final InAppPurchaseActivity activity;

    public BillingFlowLauncher(final BillingManager manager, final SkuDetails skuDetails, final InAppPurchaseActivity activity)
    {
        this.manager = manager;
        this.skuDetails = skuDetails;
        this.activity = activity;
    }

    @Override
    public final void onBillingSetupFinished(final BillingResult billingResult)
    {
        BillingResult result = billingResult;
        if (result.getResponseCode() == 0)
        {
            final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            result = manager.getClient().launchBillingFlow(activity, params);
        }
        if (result.getResponseCode() != 0)
        {
            manager.logError(result, BillingManager.describeResponseCode(result.getResponseCode()));
        }
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
    }
}
