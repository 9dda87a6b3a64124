package app.billing;

import java.util.List;

import app.device.SharedHelper;

/**
 * The shared purchases-query callback (PremiumStore.queryCallback; also used by PurchaseCallbacks
 * after a product-details answer): keeps the loaded list for the purchase-details dialog
 * (BillingManager.pendingPurchases, null when loading failed) and applies it to the entitlements on
 * the main thread. A failed load (null) leaves the entitlements as they were.
 */
public final class PurchasesLoadedCallback implements PurchasesCallback {
	@Override
	public final void onPurchasesLoaded(final List list) {
		BillingManager.pendingPurchases = list;
		if (list == null) {
			return;
		}
		SharedHelper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PremiumStore.refreshPurchases(list);
			}
		});
	}
}
