/*
 * Stand-in for outside code: Google Play Billing Library (com.android.billingclient:billing, 4.x API with
 * SkuDetails), which is served only from Google Maven. A plain stand-in that answers "not purchased":
 * the client connects but lists the products asked for at a stand-in price, reports no purchases, and refuses a purchase flow.
 * Only a test's own call to BillingClient.setTestPurchases may put a purchase in. Only the members the
 * app calls are here.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
