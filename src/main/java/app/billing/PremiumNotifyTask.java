package app.billing;

/**
 * Follow-ups PremiumStore schedules: kind 2 (10 s after an entitlement query started) ends the
 * check so the next request may start one; kind 3 (a query changed nothing) and kind 4 (a purchase
 * failed verification) broadcast the premium state (ComponentSupplier kind 0) so the screens
 * re-read it.
 */
public final class PremiumNotifyTask implements Runnable {
	public final int kind;

	public PremiumNotifyTask(int kind) {
		this.kind = kind;
	}

	@Override
	public final void run() {
		if (this.kind == 2) {
			PremiumStore.isChecking = false;
		} else {
			ComponentSupplier.ZERO_INSTANCE.invoke();
		}
	}
}
