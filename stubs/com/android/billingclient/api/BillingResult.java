/*
 * Stand-in for outside code: Google Play Billing Library (com.android.billingclient:billing, 4.x API with
 * SkuDetails), which is served only from Google Maven. A plain stand-in that answers "not purchased":
 * the client connects but lists the products asked for at a stand-in price, reports no purchases, and refuses a purchase flow.
 * Only a test's own call to BillingClient.setTestPurchases may put a purchase in. Only the members the
 * app calls are here.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int responseCode;
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            result.debugMessage = debugMessage;
            return result;
        }
    }
}
