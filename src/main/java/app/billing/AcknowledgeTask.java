package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.util.Logger;

/**
 * Acknowledges a verified purchase that Play reports as not acknowledged yet (run on the main thread
 * by PremiumStore.handlePurchase); Play refunds purchases left unacknowledged. The id stays in
 * PremiumStore.unacknowledgedIds until a later query reports it acknowledged.
 */
public final class AcknowledgeTask implements Runnable {
	public final Purchase purchase;

	public AcknowledgeTask(Purchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public final void run() {
		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(this.purchase.getPurchaseToken()).build();
		BillingManager.getInstance().getClient().acknowledgePurchase(params, (BillingResult result) ->
				Logger.log("a", "Billing: acknowledge code=" + result.getResponseCode()));
	}
}
