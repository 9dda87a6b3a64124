package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Wraps the listener of one BillingManager.connectClient attempt: the attempt is over once setup
 * finishes or the service disconnects, so connecting is cleared before the listener is told.
 */
public final class SetupStateListener implements BillingClientStateListener {
	public final BillingManager manager;
	public final BillingClientStateListener listener;

	public SetupStateListener(BillingManager manager, BillingClientStateListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public final void onBillingSetupFinished(BillingResult billingResult) {
		this.manager.connecting = false;
		this.listener.onBillingSetupFinished(billingResult);
	}

	@Override
	public final void onBillingServiceDisconnected() {
		this.manager.connecting = false;
		this.listener.onBillingServiceDisconnected();
	}
}
