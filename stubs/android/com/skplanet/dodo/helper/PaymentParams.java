/*
 * STAND-IN for the T store plugin's payment request parameters and their builder.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    private final String appId, productId, productName, bpInfo, tid;

    private PaymentParams(Builder b) {
        appId = b.appId;
        productId = b.productId;
        productName = b.productName;
        bpInfo = b.bpInfo;
        tid = b.tid;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "PaymentParams[appId=" + appId + ", productId=" + productId + ", productName=" + productName
                + ", bpInfo=" + bpInfo + ", tid=" + tid + "]";
    }

    public static class Builder {
        private final String appId, productId;
        private String productName, bpInfo, tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
