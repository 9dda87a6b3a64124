/*
 * Collects the billing manager's connection flags, its cached purchases and product ids, and the
 * premium store's entitlements and pending ids into the caller's builder, one "key=value" line
 * each, then hands the whole text to the callback.
 */
package xyz.zenlenex.billing;

import app.billing.BillingManager;
import app.billing.PremiumStore;
import app.billing.PurchaseCallbacks;

/**
 * Debug "Billing Info": writes the billing manager's state into the builder and shows it through
 * the callback (PurchaseCallbacks kind 0 adds the screen's debug text).
 */
public final class BillingInfoDumpTask implements Runnable
{
    public final BillingManager manager;
    public final StringBuilder sb;
    public final PurchaseCallbacks callback;

    public BillingInfoDumpTask(final BillingManager manager, final StringBuilder sb, final PurchaseCallbacks callback)
    {
        this.manager = manager;
        this.sb = sb;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // Only the product ids of the details map are printed, through keySet. The builder is
        // appended to and never cleared, so any text already in it comes first.
        sb.append("client.isReady=").append(manager.getClient().isReady())
          .append("\nready=").append(manager.ready)
          .append("\nconnecting=").append(manager.connecting)
          .append("\nconnectStartTime=").append(manager.connectStartTime)
          .append("\npurchases=").append(BillingManager.pendingPurchases)
          .append("\nskuDetails=").append(BillingManager.skuDetailsMap.keySet())
          .append("\nentitlements=").append(PremiumStore.entitlements)
          .append("\npending=").append(PremiumStore.pendingIds);
        callback.showMessage(sb.toString());
    }
}
