/*
 * Immutable-style result passed to INECallback, holding a success flag, a result code, a result
 * string and an optional original server error code.
 */
package com.milevo.mobill.api.core;

import com.google.gson.Gson;
import com.milevo.common.INEResult;

public final class InAppResult implements INEResult {

    public static final int SUCCESS_CODE = 0;

    private boolean isSuccess;
    private int resultCode;
    private String resultString;

    /**
     * Stays 0 unless setSourceErrorCode is called, as InAppResponseListener does with the server
     * code or -1.
     */
    private int sourceErrorCode;

    public InAppResult(boolean aIsSuccess, int aResultCode, String aResultString) {
        isSuccess = aIsSuccess;
        resultCode = aResultCode;
        resultString = aResultString;
    }

    /**
     * This constructor always builds a failure.
     */
    public InAppResult(int aResultCode, String aMessage) {
        resultCode = aResultCode;
        resultString = aMessage;
        isSuccess = false;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultString() {
        return resultString;
    }

    @Override
    public String toString() {
        // Serializes the fields with Gson, so the output is JSON with isSuccess, resultCode,
        // resultString and sourceErrorCode.
        return new Gson().toJson(this);
    }

    public int getSourceErrorCode() {
        return sourceErrorCode;
    }

    public void setSourceErrorCode(int sourceErrorCode) {
        this.sourceErrorCode = sourceErrorCode;
    }

}
