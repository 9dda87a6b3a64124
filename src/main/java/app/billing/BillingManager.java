/*
 * Lazily created singleton that owns one BillingClient, connects it on demand, and sends failures
 * to the log and to an optional message callback. executeWhenConnected is the entry point: unless
 * a connection is already in progress, it calls connectClient with a PurchaseQueryListener.
 * connectClient either reports success at once when the client is ready or starts a connection
 * through a SetupStateListener. reportNetworkError builds a user-facing message and passes it to
 * logError, and describeResponseCode turns a response code into text. getInstance and getClient
 * are synchronized, so concurrent callers share one manager and one client.
 */
package app.billing;

import app.callback.ClientCallback;
import app.connect.PurchaseQueryListener;
import app.device.ParamValidator;
import app.eventloop.ContextUtils;
import app.util.Logger;
import app.message.MessageListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingManager {
	/**
	 * Shared by all callers because it is static; created with an initial capacity of 3.
	 */
	public static final ConcurrentHashMap skuDetailsMap = new ConcurrentHashMap(3);
	public static volatile List pendingPurchases;
	public static volatile BillingManager instance;
	public volatile boolean ready;
	/**
	 * connectClient sets this to true before a connection attempt; while it is true,
	 * executeWhenConnected answers with null instead of starting another attempt.
	 */
	public volatile boolean connecting;
	public BillingClient client;
	public MessageListener errorCallback;
	/**
	 * Epoch milliseconds of the first connection attempt; 0 means no attempt is recorded yet, and
	 * later attempts leave the value unchanged.
	 */
	public long connectStartTime = 0L;
	public PurchasesUpdatedListener purchaseListener;

	/**
	 * Replaces the message when the device is offline and otherwise appends a hint. For example,
	 * online, "Error getting Premium Purchase details (2)" is logged as "Error getting Premium
	 * Purchase details (2). Are you connected to the internet?"; offline, it is logged as "No
	 * network connection" and the given text is dropped.
	 */
	public static void reportNetworkError(BillingManager billingManager, BillingResult f_22, String string2) {
		NetworkInfo networkInfo;
		ConnectivityManager connectivityManager = (ConnectivityManager)AppContextProvider.getAppContext().getSystemService("connectivity");
		// Without a ConnectivityManager the device is assumed to be connected; otherwise it counts
		// as connected only when an active network exists and reports isConnected.
		boolean bConnected = connectivityManager != null ? (networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isConnected() : true;
		if (!bConnected) {
			string2 = "No network connection";
		} else {
			string2 = string2.concat(". Are you connected to the internet?");
		}
		billingManager.logError(f_22, string2);
	}

	/**
	 * Maps a billing response code to a message. -3 leaves the switch and returns "Timeout". Any
	 * unlisted code, such as 42, gets "Unknown error " combined with the number by
	 * ParamValidator.withNumber.
	 */
	public static String describeResponseCode(int n10) {
		switch (n10) {
			default: {
				return ParamValidator.withNumber("Unknown error ", n10);
			}
			case 12: {
				return "Network error";
			}
			case 8: {
				return "Failure to consume since item is not owned";
			}
			case 7: {
				return "Item is already owned";
			}
			case 6: {
				return "Fatal error during the API action";
			}
			case 5: {
				return "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
			}
			case 4: {
				return "Requested product is not available for purchase";
			}
			case 3: {
				return "Billing API version is not supported for the type requested";
			}
			case 2: {
				return "Service unavailable";
			}
			case 1: {
				return "Purchase canceled";
			}
			case 0: {
				return "Success";
			}
			case -1: {
				return "Service disconnected";
			}
			case -2: {
				return "Feature not supported";
			}
			case -3: 
		}
		return "Timeout";
	}

	/**
	 * Creates the instance on the first call; synchronization stops two threads from each creating
	 * a manager.
	 */
	public static synchronized BillingManager getInstance() {
		BillingManager billingManager;
		BillingManager billingManager2 = billingManager = instance;
		if (billingManager == null) {
			billingManager2 = billingManager = BillingManager.instance = new BillingManager();
		}
		return billingManager2;
	}

	/**
	 * Builds the client once, with a ClientCallback as the purchases listener and pending
	 * purchases enabled, and returns that same client on every later call.
	 */
	public final synchronized BillingClient getClient() {
		if (this.client == null) {
			Context context = AppContextProvider.getAppContext();
			ClientCallback clientCallback = new ClientCallback(13, this);
			// Checked only while the client is unbuilt; a null context throws
			// IllegalArgumentException and leaves client null, so the next call tries again.
			if (context == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			this.client = BillingClient.newBuilder(context).setListener(clientCallback).enablePendingPurchases().build();
		}
		return this.client;
	}

	/**
	 * Logs the response code and debug message when a result is given, or only the message
	 * otherwise, then forwards the message to errorCallback, which must be a PurchaseCallbacks,
	 * when one is set.
	 */
	public final void logError(BillingResult f_22, String string2) {
		if (f_22 != null) {
			Logger.log("a", "Billing: code=" + f_22.getResponseCode() + ", dbg=" + f_22.getDebugMessage() + ", msg=" + string2);
		} else {
			Logger.log("a", "Billing: msg=" + string2);
		}
		if (this.errorCallback != null) {
			((PurchaseCallbacks)this.errorCallback).showMessage(string2);
		}
	}

	public final void executeWhenConnected(PurchasesCallback purchasesCallback, int n10) {
		if (this.connecting) {
			purchasesCallback.onPurchasesLoaded(null);
		} else {
			// The attempt number is passed to PurchaseQueryListener unchanged.
			this.connectClient(new PurchaseQueryListener(this, purchasesCallback, n10));
		}
	}

	public final void connectClient(BillingClientStateListener listener) {
		BillingClient client = this.getClient();
		// A ready client is reported to the listener at once, with a built result of code 0,
		// without touching connecting or connectStartTime.
		if (client.isReady()) {
			listener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
			return;
		}
		if (this.connectStartTime == 0L) {
			this.connectStartTime = System.currentTimeMillis();
		}
		int n10 = 1;
		this.connecting = true;
		// SetupStateListener wraps the caller's listener and receives the outcome of the
		// connection attempt.
		BillingClientStateListener setupListener = new SetupStateListener(this, listener);
		if (client.isReady()) {
			setupListener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
		} else {
			client.startConnection(setupListener);
		}
	}
}
