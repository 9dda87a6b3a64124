package app.callback;

import app.billing.BillingManager;
import app.billing.PremiumStore;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The billing client's purchases-updated listener (kind 13, the only kind created; BillingManager.getClient):
 * applies successful purchases to PremiumStore, then hands the update to BillingManager.purchaseListener
 * (the purchase screen while it is open).
 */
public final class ClientCallback implements PurchasesUpdatedListener {
	public final int kind;
	public final BillingManager manager;

	public ClientCallback(int kind, BillingManager manager) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == 0 && purchases != null) {
			for (Purchase purchase : purchases) {
				PremiumStore.handlePurchase(purchase);
			}
		}
		PurchasesUpdatedListener listener = this.manager.purchaseListener;
		if (listener != null) {
			listener.onPurchasesUpdated(billingResult, purchases);
		}
	}
}
