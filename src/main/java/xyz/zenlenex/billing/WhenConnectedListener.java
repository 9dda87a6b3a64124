package xyz.zenlenex.billing;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Work the purchase screen does once the billing client is connected: either runs a task, or
 * fetches the details of both premium products for a product-details listener. Fetched details are
 * kept in BillingManager.skuDetailsMap. A failed connection is reported through the manager.
 */
public final class WhenConnectedListener implements BillingClientStateListener
{
    public final BillingManager manager;
    public final Runnable task;
    public final SkuDetailsResponseListener detailsListener;

    public WhenConnectedListener(final BillingManager manager, final Runnable task)
    {
        this.manager = manager;
        this.task = task;
        this.detailsListener = null;
    }

    public WhenConnectedListener(final BillingManager manager, final SkuDetailsResponseListener detailsListener)
    {
        this.manager = manager;
        this.task = null;
        this.detailsListener = detailsListener;
    }

    @Override
    public final void onBillingSetupFinished(final BillingResult billingResult)
    {
        if (billingResult.getResponseCode() != 0)
        {
            manager.logError(billingResult, BillingManager.describeResponseCode(billingResult.getResponseCode()));
            return;
        }
        if (null != task)
        {
            task.run();
            return;
        }
        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList("scoppy.premium.lifetime", "scoppy.premium.subscription"))
                .setType("inapp")
                .build();
        manager.getClient().querySkuDetailsAsync(params, (result, list) -> {
            storeDetails(list);
            detailsListener.onSkuDetailsResponse(result, list);
        });
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
    }

    /** Keeps fetched product details by product id for the next purchase screen. */
    public static void storeDetails(final List<SkuDetails> list)
    {
        if (null != list)
        {
            for (final SkuDetails details : list)
            {
                BillingManager.skuDetailsMap.put(details.getSku(), details);
            }
        }
    }
}
