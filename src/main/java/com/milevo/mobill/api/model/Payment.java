/*
 * Mutable record of one payment: app and payment sequence, market item and app ids, currency and
 * price. toString gives Gson's JSON of it, which LocalInAppPurchase passes along as a signature
 * and decodes back with Gson.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;

public class Payment {
    private long appSeq;
    private String paymentSeq;

    private String marketItemId;
    private String marketAppId;
    private String currency;
    /**
     * Price is a primitive float, so an unset price reads and serializes as 0.0, and 0.99f is
     * stored as the nearest float value.
     */
    private float price;

    /**
     * Leaves appSeq at 0 and the strings null; by default Gson omits null fields, so toString
     * drops them.
     */
    public Payment() {
    }

    public Payment(long appSeq) {
        this.appSeq = appSeq;
    }

    public String getMarketAppId() {
        return marketAppId;
    }

    public void setMarketAppId(String marketAppId) {
        this.marketAppId = marketAppId;
    }

    public long getAppSeq() {
        return appSeq;
    }

    public void setAppSeq(long appSeq) {
        this.appSeq = appSeq;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public void setPaymentSeq(String paymentSeq) {
        this.paymentSeq = paymentSeq;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, Payment.class);
    }
}
