/*
 * Stand-in for outside code: Google Play Billing Library (com.android.billingclient:billing, 4.x API with
 * SkuDetails), which is served only from Google Maven. A plain stand-in that answers "not purchased":
 * the client connects but lists the products asked for at a stand-in price, reports no purchases, and refuses a purchase flow.
 * Only a test's own call to BillingClient.setTestPurchases may put a purchase in. Only the members the
 * app calls are here.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private String skuType;
    private List<String> skus;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String skuType;
        private List<String> skus;

        private Builder() {
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            this.skus = new ArrayList<>(skusList);
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = skuType;
            params.skus = skus;
            return params;
        }
    }
}
