/*
 * Receives a list of purchases; billing code in this package passes null when loading fails or a
 * connection is already in progress.
 */
package app.billing;

import java.util.List;

public interface PurchasesCallback {
	void onPurchasesLoaded(List list);
}
