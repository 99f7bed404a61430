/*
 * Wraps the wallet's usable balance in a nested DataBean, next to the SuperInfo fields.
 */
package com.altelor.location.model;

public class WalletSurplusInfo extends SuperInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as text rather than a number, so callers parse or display it as given.
         */
        private String usableMoney;

        public String getUsableMoney() {
            return usableMoney;
        }
    }
}
