/*
 * Runnable that asks the BillingManager singleton to run PremiumStore.queryCallback once
 * connected, passing the stored attempt number.
 */
package app.billing;

public final class ExecuteWhenConnectedTask
implements Runnable {
	public final int attempt;

	public ExecuteWhenConnectedTask(int n10) {
		this.attempt = n10;
	}

	@Override
	public final void run() {
		BillingManager.getInstance().executeWhenConnected(PremiumStore.queryCallback, this.attempt);
	}
}
