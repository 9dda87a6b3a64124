package app.billing;

/**
 * Scheduled by PremiumStore.handlePurchase when the entitlement of productId changed: tells
 * PremiumStore.eventQueue's listeners (AnalyticsCallback) the product id, then broadcasts the
 * premium state (ComponentSupplier kind 0).
 */
public final class EntitlementChangeTask implements Runnable {
	public final String productId;

	public EntitlementChangeTask(String productId) {
		this.productId = productId;
	}

	@Override
	public final void run() {
		PremiumStore.eventQueue.post(this.productId);
		ComponentSupplier.ZERO_INSTANCE.invoke();
	}
}
