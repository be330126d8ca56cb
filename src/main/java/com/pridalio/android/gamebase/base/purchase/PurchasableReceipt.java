package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Purchase result, also returned for unconsumed items; itemSeq matches PurchasableItem.itemSeq.
 */
public class PurchasableReceipt extends ValueObject {
    /** Item Sequence Number, a.k.a. Product code, Product ID */
    public long itemSeq;

    /** Payment Sequence Number */
    public String paymentSeq;

    /** Purchase Token */
    public String purchaseToken;

    /** Price */
    public float price;

    /** Currency */
    public String currency;
}
