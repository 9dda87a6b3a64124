/*
 * Connection listener that, once billing setup finishes, queries in-app purchases and passes only
 * the BillingResult to handleQueryResult on a new listener for the same manager and callback. A
 * success result sends the callback to executeWhenConnected with attempt -1. Any other result logs
 * a network error and gives the callback null. Only the client's readiness decides the path, not
 * the setup result's code.
 */
package app.billing;

import app.eventloop.ContextUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class PremiumSetupListener implements BillingClientStateListener {
	public final BillingManager manager;
	public final PurchasesCallback callback;

	public PremiumSetupListener(BillingManager billingManager, PurchasesCallback purchasesCallback) {
		this.manager = billingManager;
		this.callback = purchasesCallback;
	}

	public final void handleQueryResult(BillingResult f_22) {
		if (f_22.getResponseCode() == 0) {
			this.manager.executeWhenConnected(this.callback, -1);
		} else {
			BillingManager.reportNetworkError(this.manager, f_22, "Error getting Premium Purchase details (2)");
			this.callback.onPurchasesLoaded(null);
		}
	}

	@Override
	public final void onBillingServiceDisconnected() {
	}

	@Override
	public final void onBillingSetupFinished(BillingResult f_22) {
		int n10 = f_22.getResponseCode();
		BillingManager billingManager = this.manager;
		BillingClient client = billingManager.getClient();
		PremiumSetupListener premiumSetupListener = new PremiumSetupListener(billingManager, this.callback);
		BillingResult result;
		// A client that is not ready is handled at once as code -1 "Not connected", which leads to
		// the error path.
		if (!client.isReady()) {
			result = BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("Not connected").build();
			n10 = 2;
		} else {
			// The purchase list returned by the query is ignored; only the response code matters.
			client.queryPurchasesAsync("inapp", (r, l) -> premiumSetupListener.handleQueryResult(r));
			return;
		}
		premiumSetupListener.handleQueryResult(result);
	}
}
