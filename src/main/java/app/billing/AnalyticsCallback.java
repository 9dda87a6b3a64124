/*
 * Casts each result to a String, requires it to be non-null, then calls updateSyncState(null,
 * true) on the shared logger; the string's content is otherwise unused.
 */
package app.billing;

import app.util.Check;
import app.session.ResultListener;

public final class AnalyticsCallback implements ResultListener {
	public AnalyticsCallback() {
	}

	@Override
	public final void onResult(Object object) {
		String string2 = (String)object;
		Check.notNull(string2, "t");
		BillingGlobals.logger.updateSyncState(null, true);
	}
}
