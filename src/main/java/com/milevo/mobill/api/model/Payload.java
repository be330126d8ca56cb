/*
 * Carries a payment sequence and user session through the purchase flow, stamped with the creation
 * time in milliseconds; toString gives its Gson JSON form.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;

public class Payload {
    private String paymentSeq;
    private UserSession userSession;
    private long requestTime;

    /**
     * Gson can build instances through this constructor when decoding, and then requestTime comes
     * from the JSON rather than the clock.
     */
    private Payload() {
    }

    public Payload(String paymentSeq, UserSession userSession) {
        this.paymentSeq = paymentSeq;
        this.userSession = userSession;
        setRequestTime();
    }

    private void setRequestTime() {
        this.requestTime = System.currentTimeMillis();
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, Payload.class);
    }
}
