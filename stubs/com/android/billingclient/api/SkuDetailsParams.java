/* Stand-in for Play Billing 1.x's SkuDetailsParams: which products to look up. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    private final String skuType;
    private final List<String> skus;

    private SkuDetailsParams(String skuType, List<String> skus) {
        this.skuType = skuType;
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getSkuType() {
        return skuType;
    }

    List<String> getSkusList() {
        return skus;
    }

    public static class Builder {
        private String skuType;
        private List<String> skus = new ArrayList<>();

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            this.skus = new ArrayList<>(skusList);
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skuType, skus);
        }
    }
}
