package app.billing;

import app.data.DataHelper;
import app.session.EventQueue;

public abstract class BillingGlobals {
	public static final DataHelper logger = new DataHelper(18, 0);
	public static final EventQueue dispatcher = new EventQueue();
	/**
	 * enabled starts true. connected and reconnecting start false.
	 */
	public static boolean enabled = true;
	public static boolean connected;
	public static boolean reconnecting;
	public static final AnalyticsCallback consumer = new AnalyticsCallback();
}
