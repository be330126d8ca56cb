package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The outcome of retrying unfinished purchases: the receipts that went through and those that did not.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    /**
     * Plain public fields. Nothing here fills the lists, checks them or keeps them apart.
     */
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;
}
