package app.message;

/**
 * Receives a billing message for the user (BillingManager.errorCallback; PurchaseCallbacks shows it).
 */
public interface MessageListener {
	void showMessage(String message);
}
