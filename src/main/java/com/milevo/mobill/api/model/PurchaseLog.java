/*
 * One row of the purchase log: payment, market item, user, receipt, signature text, status, time
 * and the store it belongs to. The first two constructors read the store from
 * InAppConfigurationManager when called. The third also takes the stored primary key and leaves
 * market null. isPurchased and isConsumed read only status, and toString gives Gson's JSON of
 * every field.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppMarket;

/**
 * Purchase 및 Consume 과정의 구매 기록
 */
public class PurchaseLog {
    /**
     * Stays 0 unless the third constructor or setPrimaryKey sets it.
     */
    private long primaryKey;
    private InAppMarket market;
    private String paymentSeq;

    /* Market Name 이 아니라, Market Item ID를 기록함 */
    private String marketItemId;
    private UserSession userSession;
    private String receipt;
    /**
     * Holds whatever text comes with the purchase; for the local store it is the Payment JSON.
     */
    private String signature;
    private PurchaseStatus status;
    /**
     * Stays 0 under the first constructor.
     */
    private long purchaseTime;

    /**
     * 초기 상태만으로 설정하는 PurchaseLog 생성자
     */
    public PurchaseLog(String paymentSeq, PurchaseStatus status) {
        // Only the store, paymentSeq and status are set; item, session, receipt and signature stay
        // null.
        this.market = InAppConfigurationManager.getInstance().getMarket();
        this.paymentSeq = paymentSeq;
        this.status = status;
    }

    /**
     * 현재 마켓과 구매 정보를 설정하는 PurchaseLog 생성자
     */
    public PurchaseLog(String paymentSeq,
                       String marketItemId,
                       UserSession userSession,
                       String receipt,
                       String signature,
                       PurchaseStatus status,
                       long purchaseTime) {
        this.market = InAppConfigurationManager.getInstance().getMarket();
        this.paymentSeq = paymentSeq;
        this.marketItemId = marketItemId;
        this.userSession = userSession;
        this.receipt = receipt;
        this.signature = signature;
        this.status = status;
        this.purchaseTime = purchaseTime;
    }

    /**
     * primaryKey를 포함해 구매 정보를 설정하는 PurchaseLog 생성자 (market은 설정하지 않음)
     */
    public PurchaseLog(long primaryKey,
                       String paymentSeq,
                       String receipt,
                       String signature,
                       String marektItemid,
                       UserSession userSession,
                       PurchaseStatus status,
                       long purchaseTime) {
        // Parameter order differs from the second constructor: receipt and signature come before
        // the item id and session, so the same-typed string arguments are easy to swap by mistake.
        this.primaryKey = primaryKey;
        this.paymentSeq = paymentSeq;
        this.receipt = receipt;
        this.signature = signature;
        this.marketItemId = marektItemid;
        this.userSession = userSession;
        this.status = status;
        this.purchaseTime = purchaseTime;
    }

    public boolean isPurchased() {
        // A log built with a null status throws NullPointerException here and in isConsumed.
        return this.status.equals(PurchaseStatus.PURCHASED);
    }

    public boolean isConsumed() {
        return this.status.equals(PurchaseStatus.CONSUMED);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public void setPaymentSeq(String paymentSeq) {
        this.paymentSeq = paymentSeq;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public InAppMarket getMarket() {
        return this.market;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public void setStatus(PurchaseStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Gson serializes every field, including the nested UserSession and the market.
        return new Gson().toJson(this);
    }
}
