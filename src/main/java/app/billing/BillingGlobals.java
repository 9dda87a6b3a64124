/*
 * Process-wide static billing state: one logger, one event dispatcher and one AnalyticsCallback,
 * plus flags where enabled starts true and connected and reconnecting start false.
 */
package app.billing;

import app.data.ScoppyHelper;
import app.session.EventQueue;

public abstract class BillingGlobals {
	public static final ScoppyHelper logger = new ScoppyHelper(18, 0);
	public static final EventQueue dispatcher = new EventQueue();
	public static boolean enabled = true;
	public static boolean connected;
	public static boolean reconnecting;
	public static final AnalyticsCallback consumer = new AnalyticsCallback();
}
