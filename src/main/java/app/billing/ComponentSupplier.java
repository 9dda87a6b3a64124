/*
 * Zero-argument function with two shared instances, chosen by kind. Kind 0 posts the current
 * BillingGlobals.reconnecting value to the dispatcher and returns Unit. Any other kind returns a
 * new WaveformHostFragment on each call.
 */
package app.billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.listeners.WaveformHostFragment;
import app.task.LambdaBase;

public final class ComponentSupplier extends LambdaBase implements Function0 {
	public static final ComponentSupplier ZERO_INSTANCE = new ComponentSupplier(0);
	public static final ComponentSupplier ONE_INSTANCE = new ComponentSupplier(1);
	public final int kind;

	public ComponentSupplier(int n10) {
		super(0);
		this.kind = n10;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				// The flag is read at call time, so each invoke posts whatever value it holds
				// then.
				BillingGlobals.dispatcher.post(BillingGlobals.reconnecting);
				return Unit.INSTANCE;
			}
			default: {
				return new WaveformHostFragment();
			}
		}
	}
}
