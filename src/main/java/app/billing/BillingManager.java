package app.billing;

import app.callback.ClientCallback;
import app.connect.PurchaseQueryListener;
import app.device.ParamValidator;
import app.eventloop.ContextUtils;
import app.util.Logger;
import app.message.MessageListener;
import app.play.PlayClient;
import app.play.PlayConnection;
import app.play.PlayResult;
import app.play.PlayResults;
import app.play.PlayStateListener;
import app.play.PurchaseHandler;
import app.play.PurchaseReceiver;
import app.play.ReceiverCompat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.appcompat.widget.z_2;

import com.google.android.gms.internal.play_billing.s_2;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingManager {
	public static final ConcurrentHashMap sessions = new ConcurrentHashMap(3);
	public static volatile List pendingPurchases;
	public static volatile BillingManager instance;
	public volatile boolean ready;
	public volatile boolean connecting;
	public PlayClient client;
	public MessageListener errorCallback;
	public long connectStartTime = 0L;
	public PurchaseHandler purchaseListener;

	/**
	 * Replaces the given message. It becomes "No network connection" when the active network is
	 * down, otherwise the message plus an internet hint. A missing ConnectivityManager counts as
	 * connected.
	 */
	public static void reportNetworkError(BillingManager billingManager, PlayResult f_22, String string2) {
		NetworkInfo networkInfo;
		ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.get().getSystemService("connectivity");
		boolean bConnected = connectivityManager != null ? (networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isConnected() : true;
		if (!bConnected) {
			string2 = "No network connection";
		} else {
			string2 = string2.concat(". Are you connected to the internet?");
		}
		billingManager.logError(f_22, string2);
	}

	/**
	 * Codes 9 to 11 and anything outside -3 to 12 take the default. -3 leaves the switch and
	 * returns "Timeout".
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
	 * Class-level synchronization ensures concurrent first calls create only one instance.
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
	 * Creates the client once and reuses it afterwards. Throws if AppContext.get() returns null.
	 */
	public final synchronized PlayClient getClient() {
		if (this.client == null) {
			Context context = AppContext.get();
			ClientCallback clientCallback = new ClientCallback(13, this);
			if (context == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			this.client = new PlayClient(context, clientCallback);
		}
		return this.client;
	}

	/**
	 * The debug details go only to the log. errorCallback gets just the message and must be a
	 * PurchaseCallbacks, or the cast throws.
	 */
	public final void logError(PlayResult f_22, String string2) {
		if (f_22 != null) {
			Logger.log("a", "Billing: code=" + f_22.responseCode + ", dbg=" + f_22.debugMessage + ", msg=" + string2);
		} else {
			Logger.log("a", "Billing: msg=" + string2);
		}
		if (this.errorCallback != null) {
			((PurchaseCallbacks)this.errorCallback).showMessage(string2);
		}
	}

	/**
	 * While a connection attempt is running, answers null at once instead of starting a second
	 * attempt.
	 */
	public final void executeWhenConnected(PurchasesCallback purchasesCallback, int n10) {
		if (this.connecting) {
			purchasesCallback.onPurchasesLoaded(null);
		} else {
			this.connectClient(new PurchaseQueryListener(this, purchasesCallback, n10));
		}
	}

	public final void connectClient(PlayStateListener listener) {
		PlayClient client = this.getClient();
		// An already-ready client reports code 0 synchronously and leaves connecting untouched.
		if (client.isReady()) {
			PlayResult result = PlayResult.newBuilder();
			result.responseCode = 0;
			listener.onSetupFinished(result.build());
			return;
		}
		// Keeps the time of the first attempt, because it is only set while still 0.
		if (this.connectStartTime == 0L) {
			this.connectStartTime = System.currentTimeMillis();
		}
		int n10 = 1;
		// Set before setup starts, so executeWhenConnected short-circuits while this attempt runs.
		this.connecting = true;
		z_2 setupListener = new z_2(this, listener, 21);
		if (client.isReady()) {
			s_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
			client.logger.s(ContextUtils.statusEvent(6));
			setupListener.h(PlayResults.alreadyConnected);
		} else {
			z_2 eventLogger;
			PlayResult failure;
			// Per the log messages, state 1 means connecting and state 3 means closed. Both report
			// failure with codes 37 and 38 without binding.
			if (client.state == 1) {
				s_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
				eventLogger = client.logger;
				failure = PlayResults.alreadyConnecting;
				n10 = 37;
			} else if (client.state == 3) {
				s_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
				eventLogger = client.logger;
				failure = PlayResults.notConnected;
				n10 = 38;
			} else {
				// Marked as connecting before the receiver and bind, so a re-entrant call hits the
				// state-1 branch.
				client.state = 1;
				z_2 receiverHolder = client.receiverHolder;
				IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
				PurchaseReceiver receiver = (PurchaseReceiver)receiverHolder.g;
				Context context = (Context)receiverHolder.f;
				// The purchases-updated receiver is registered at most once per receiver.
				if (!receiver.registered) {
					z_2 holder = receiver.holder;
					if (Build.VERSION.SDK_INT >= 33) {
						ReceiverCompat.register(context, (PurchaseReceiver)holder.g, intentFilter);
					} else {
						context.registerReceiver((PurchaseReceiver)holder.g, intentFilter);
					}
					receiver.registered = true;
				}
				s_2.d("BillingClient", "Starting in-app billing setup.");
				client.connection = new PlayConnection(client, setupListener);
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				// Binds only if the first resolved service belongs to com.android.vending and has
				// a name.
				List<ResolveInfo> services = client.context.getPackageManager().queryIntentServices(intent, 0);
				if (services != null && !services.isEmpty()) {
					ServiceInfo serviceInfo = services.get(0).serviceInfo;
					if (serviceInfo != null) {
						String packageName = serviceInfo.packageName;
						String serviceName = serviceInfo.name;
						if ("com.android.vending".equals(packageName) && serviceName != null) {
							ComponentName componentName = new ComponentName(packageName, serviceName);
							Intent bindIntent = new Intent(intent);
							bindIntent.setComponent(componentName);
							bindIntent.putExtra("playBillingLibraryVersion", client.libraryVersion);
							// Flag 1 is BIND_AUTO_CREATE. On success the method returns with state
							// still 1, and the outcome arrives through the connection.
							if (client.context.bindService(bindIntent, client.connection, 1)) {
								s_2.d("BillingClient", "Service was bonded successfully.");
								return;
							}
							s_2.e("BillingClient", "Connection to Billing service is blocked.");
							n10 = 39;
						} else {
							s_2.e("BillingClient", "The device doesn't have valid Play Store.");
							n10 = 40;
						}
					}
				} else {
					n10 = 41;
				}
				// Every failed bind resets state to 0 so a later call can retry. The reason code
				// is 39 for a refused bind, 40 for the wrong package, 41 for no service, and 1 if
				// serviceInfo is null.
				client.state = 0;
				s_2.d("BillingClient", "Billing service unavailable on device.");
				eventLogger = client.logger;
				failure = PlayResults.serviceUnavailable;
			}
			// All failure branches log with event type 6, then hand the failure to setupListener.
			eventLogger.r(ContextUtils.failureEvent(n10, 6, failure));
			setupListener.h(failure);
		}
	}
}
