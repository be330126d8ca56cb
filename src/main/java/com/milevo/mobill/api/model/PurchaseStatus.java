package com.milevo.mobill.api.model;

/**
 * State of a local purchase log. The name is what the status column stores.
 */
public enum PurchaseStatus {
    /**
     * The name is what gets stored, so renaming a constant makes logs saved under the old name
     * stop matching.
     */
    PURCHASED,
    CONSUMED
}
