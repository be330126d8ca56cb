/*
 * Value object carrying a transfer key plus its registration and expiry times, exposed only
 * through getters.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class TransferKeyInfo extends ValueObject {
    private String transferKey;
    private long regDate;
    private long expireDate;

    /**
     * Leaves the key null and both times zero.
     */
    public TransferKeyInfo() {

    }

    public String getTransferKey() {
        return transferKey;
    }

    public long getRegDate() {
        return regDate;
    }

    public long getExpireDate() {
        return expireDate;
    }
}
