package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One product from an item list; itemSeq is the value requestPurchase takes. Price is a float, so
 * decimals are approximate.
 */
public class PurchasableItem extends ValueObject {
    /** Item Sequence Number */
    public long itemSeq;

    /** Market Item ID */
    public String marketItemId;

    /** Item Name */
    public String itemName;

    /** Price */
    public float price;

    /** Currency */
    public String currency;
}
