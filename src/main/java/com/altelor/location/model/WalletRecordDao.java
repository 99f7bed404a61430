/*
 * Carries a list of WalletRecordInfo entries as its data, alongside whatever SuperInfo holds.
 */
package com.altelor.location.model;

import java.util.List;

public class WalletRecordDao extends SuperInfo {

    private List<WalletRecordInfo> data;

    public List<WalletRecordInfo> getData() {
        return data;
    }
}
