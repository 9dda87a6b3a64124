package app.connect;

import app.billing.BillingManager;
import app.billing.PurchasesCallback;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Connection listener of BillingManager.executeWhenConnected: once connected, queries the in-app
 * purchases and hands the list to the callback. A failed connection or query is reported and the
 * callback gets null. attempt is the caller's request number (-1 for a follow-up query); not used
 * further.
 */
public final class PurchaseQueryListener implements BillingClientStateListener {
	public final BillingManager manager;
	public final PurchasesCallback callback;
	public final int attempt;

	public PurchaseQueryListener(BillingManager manager, PurchasesCallback callback, int attempt) {
		this.manager = manager;
		this.callback = callback;
		this.attempt = attempt;
	}

	@Override
	public final void onBillingSetupFinished(BillingResult billingResult) {
		if (billingResult.getResponseCode() != 0) {
			BillingManager.reportNetworkError(this.manager, billingResult, "Error getting Premium Purchase details");
			this.callback.onPurchasesLoaded(null);
			return;
		}
		this.manager.getClient().queryPurchasesAsync("inapp", (result, purchases) -> {
			if (result.getResponseCode() == 0) {
				this.callback.onPurchasesLoaded(purchases);
			} else {
				BillingManager.reportNetworkError(this.manager, result, "Error getting Premium Purchase details");
				this.callback.onPurchasesLoaded(null);
			}
		});
	}

	@Override
	public final void onBillingServiceDisconnected() {
	}
}
