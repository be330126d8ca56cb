/*
 * Declares the storage operations on purchase logs: reads are scoped to a user session and
 * filtered by market item id or status, while delete and status updates address a log by its
 * payment sequence.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

/**
 * Data access for the local purchase log table.
 */
interface PurchaseLogDao {

    List<PurchaseLog> getAll(String marketItemId, UserSession session);

    List<PurchaseLog> getListBy(PurchaseStatus status, UserSession session);

    /**
     * PurchaseLogDaoHelper returns this long unchanged as the result of its own insertOrUpdate.
     */
    long insertOrUpdate(PurchaseLog purchaseLog);

    void insertOrUpdate(List<PurchaseLog> purchaseLogs);

    void delete(String paymentSeq);

    void update(String paymentSeq, PurchaseStatus status);

    boolean hasElement(String marketItemId, UserSession session);
}
