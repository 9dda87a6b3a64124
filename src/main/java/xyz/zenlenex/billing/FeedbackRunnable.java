/*
 * Shows the upgrade feedback dialog over the purchase screen reached through the given
 * PurchaseCallbacks, using that screen's support fragment manager. Nothing happens when
 * ContextUtils yields no FragmentActivity.
 */
package xyz.zenlenex.billing;

import androidx.fragment.app.FragmentActivity;

import app.eventloop.ContextUtils;

import app.billing.PurchaseCallbacks;

/**
 * Shows the upgrade feedback dialog; refreshes the inventory if that fails.
 */
public final class FeedbackRunnable implements Runnable
{
    public final PurchaseCallbacks activity;

    public FeedbackRunnable(final PurchaseCallbacks activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        final PurchaseCallbacks act = activity;
        final FragmentActivity fragmentActivity = ContextUtils.asFragmentActivity(act.activity);
        if (null != fragmentActivity)
        {
            try
            {
                //noinspection deprecation
                new InAppPurchaseActivity.UpgradeFeedbackDialog().show(fragmentActivity.getSupportFragmentManager(), "FeedbackDialogFragment");
            }
            catch (Throwable ex)
            {
                // Any throwable from creating or showing the dialog ends up here, and the product
                // cards are redrawn instead.
                act.activity.queryInventory();
            }
        }
    }
}
