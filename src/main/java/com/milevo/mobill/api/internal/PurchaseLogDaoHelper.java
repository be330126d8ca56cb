package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

/**
 * Entry point to the purchase log for the purchase handlers. It gives each new log a key of its
 * own, so that a second unfinished purchase is kept beside the first.
 */
public class PurchaseLogDaoHelper {

    /**
     * Last key handed out in this process. It is shared by all helpers and only changed inside the
     * synchronized newPrimaryKey.
     */
    private static long lastPrimaryKey = 0L;

    private final PurchaseLogDao dao;

    PurchaseLogDaoHelper(PurchaseLogDao dao) {
        this.dao = dao;
    }

    /**
     * A log without a key takes the key of the stored log for the same payment, so that one is
     * updated; otherwise it gets a new key and is inserted.
     */
    public long insertOrUpdate(PurchaseLog purchaseLog) {
        // 0 means not yet keyed; a key set by the caller is kept as it is.
        if (purchaseLog.getPrimaryKey() == 0L) {
            purchaseLog.setPrimaryKey(getPrimaryKey(purchaseLog));
        }
        return dao.insertOrUpdate(purchaseLog);
    }

    public void update(String paymentSeq, PurchaseStatus status) {
        dao.update(paymentSeq, status);
    }

    public void delete(String paymentSeq) {
        dao.delete(paymentSeq);
    }

    public boolean hasElements(String marketItemId, UserSession session) {
        return dao.hasElement(marketItemId, session);
    }

    public List<PurchaseLog> getAll(String marketItemId, UserSession session) {
        return dao.getAll(marketItemId, session);
    }

    public List<PurchaseLog> getListBy(PurchaseStatus status, UserSession session) {
        return dao.getListBy(status, session);
    }

    private long getPrimaryKey(PurchaseLog purchaseLog) {
        // Every status is searched, because the market item id may be null and the query by
        // market item id does not match a null column.
        for (PurchaseStatus status : PurchaseStatus.values()) {
            // One query per status. A payment found under any status keeps its stored key.
            for (PurchaseLog stored : dao.getListBy(status, purchaseLog.getUserSession())) {
                // A stored log with no payment sequence never matches. A log whose own payment
                // sequence is null always gets a new key.
                if (stored.getPaymentSeq() != null && stored.getPaymentSeq().equals(purchaseLog.getPaymentSeq())) {
                    return stored.getPrimaryKey();
                }
            }
        }
        return newPrimaryKey();
    }

    /**
     * Time based, so keys stay unique across runs, and never repeated within a run.
     */
    private static synchronized long newPrimaryKey() {
        // Example: last key 1000 and the clock reads 1000 again, so the key is 1001. If the clock
        // reads 1500, the key is 1500.
        lastPrimaryKey = Math.max(lastPrimaryKey + 1, System.currentTimeMillis());
        return lastPrimaryKey;
    }
}
