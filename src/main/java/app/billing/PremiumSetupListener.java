package app.billing;

import androidx.appcompat.widget.j_2;
import androidx.appcompat.widget.z_2;

import app.eventloop.ContextUtils;
import app.play.PlayClient;
import app.play.PlayResult;
import app.play.PlayResults;
import app.play.PlayStateListener;
import app.play.PurchaseQueryCall;

/**
 * Queries in-app purchases once setup finishes. A fresh listener instance then receives that
 * query's result.
 */
public final class PremiumSetupListener implements PlayStateListener {
	public final BillingManager manager;
	public final PurchasesCallback callback;

	public PremiumSetupListener(BillingManager billingManager, PurchasesCallback purchasesCallback) {
		this.manager = billingManager;
		this.callback = purchasesCallback;
	}

	/**
	 * Code 0 loads purchases with attempt -1. Any other code is reported and the callback gets
	 * null.
	 */
	public final void handleQueryResult(PlayResult f_22) {
		if (f_22.responseCode == 0) {
			this.manager.executeWhenConnected(this.callback, -1);
		} else {
			BillingManager.reportNetworkError(this.manager, f_22, "Error getting Premium Purchase details (2)");
			this.callback.onPurchasesLoaded(null);
		}
	}

	@Override
	public final void onDisconnected() {
	}

	@Override
	public final void onSetupFinished(PlayResult f_22) {
		// The setup result's code is not used to decide anything. Only client.isReady() decides,
		// and both failure paths overwrite the code.
		int n10 = f_22.responseCode;
		BillingManager billingManager = this.manager;
		PlayClient client = billingManager.getClient();
		PremiumSetupListener premiumSetupListener = new PremiumSetupListener(billingManager, this.callback);
		z_2 z_22;
		PlayResult result;
		if (!client.isReady()) {
			z_22 = client.logger;
			result = PlayResults.notConnected;
			n10 = 2;
		} else {
			// A non-null return means the query was queued with a 30-second timeout and answers
			// later. Null means submission failed and is logged with code 25.
			if (client.submit(new PurchaseQueryCall(client, "inapp", premiumSetupListener, 3), 30000L, new j_2(client, premiumSetupListener, 10), client.handler()) != null) {
				return;
			}
			result = client.failedResult();
			z_22 = client.logger;
			n10 = 25;
		}
		// Failure paths log the event, then pass the failure straight to handleQueryResult.
		z_22.r(ContextUtils.failureEvent(n10, 11, result));
		premiumSetupListener.handleQueryResult(result);
	}
}
