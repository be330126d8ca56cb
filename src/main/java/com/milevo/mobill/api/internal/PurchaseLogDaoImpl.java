/*
 * Reads and writes purchase log rows in one SQLite table. Each public method takes the shared
 * database from RepositoryMaster and closes it in a finally block, so every call opens and
 * releases its own handle. Rows are selected by market item and user, by status and user, or by
 * primary key, and getPurchaseLogByCursor turns them back into PurchaseLog objects by reading
 * columns at fixed positions. insertOrUpdate first checks whether the primary key exists and then
 * delegates to insert or update, which build ContentValues from the same PurchaseLog getters.
 * Errors are caught and logged rather than thrown, and each method reports failure in its own way.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.List;

class PurchaseLogDaoImpl implements PurchaseLogDao {

    private static final String TAG = "[PurchaseLogDaoImpl]";

    /**
     * Positions of columns in a select * row, following the column order of the create table
     * statement in RepositoryOpenHelper; position 6 holds markettype, which getPurchaseLogByCursor
     * does not read.
     */
    private static final int primaryKeyColumnIndex = 0;
    private static final int paymentSeqColumnIndex = 1;
    private static final int receiptColumnIndex = 2;
    private static final int signatureColumnIndex = 3;
    private static final int marketItemIdColumnIndex = 4;
    private static final int userIdentifierColumnIndex = 5;
    /**
     * Status sits at 7 rather than 6 because markettype comes between useridentifier and status in
     * the table.
     */
    private static final int statusColumnIndex = 7;
    private static final int purchaseTimeColumnIndex = 8;

    /**
     * Returns every row for this market item and user, or an empty list when none match. It
     * returns null if anything throws, including the case where getDatabase returned null because
     * RepositoryMaster.open was never called.
     */
    @Override
    public List<PurchaseLog> getAll(String marketItemId, UserSession session) {
        SQLiteDatabase db = null;
        List<PurchaseLog> logList = new ArrayList<PurchaseLog>();
        StringBuilder queryPhase = new StringBuilder();
        Cursor cursor = null;
        try {
            db = RepositoryMaster.getDatabase();

            queryPhase.append("select * from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
            queryPhase.append(" and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");
            Logger.d(TAG + "QUERY = %s", queryPhase.toString());
            // String.valueOf turns a null marketItemId into the text null rather than a SQL null,
            // so such a call only matches rows that store that text.
            cursor = db.rawQuery(queryPhase.toString(),
                    new String[] { String.valueOf(marketItemId), String.valueOf(session.getUserId()) });
            Logger.d(TAG + "getAll(marketItemId, userSession), count = %d", cursor.getCount());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The loop runs getCount times, starting at the first row and advancing after each
                // read, so each row is read once; with 3 matches it reads rows 0, 1 and 2.
                for (int i = 0; i < cursor.getCount(); i++) {
                    PurchaseLog logItem = getPurchaseLogByCursor(cursor);
                    logList.add(logItem);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            // Failure gives null here, while getListBy returns whatever it had collected, so
            // callers of this method see null rather than a partial list.
            return null;
        } finally {
            // The cursor is closed before the database it reads from, and both closes run on
            // success and on failure, including after the early return above.
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }

        return logList;
    }

    /**
     * The status is spliced into the SQL text as its enum name in quotes, while the user id is a
     * bound argument; a status named X yields where status = 'X' and useridentifier = ?. On any
     * exception it logs and returns the list built so far, which is empty if the query itself
     * failed.
     */
    @Override
    public List<PurchaseLog> getListBy(PurchaseStatus status, UserSession session) {
        List<PurchaseLog> logList = new ArrayList<PurchaseLog>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        StringBuilder queryPhase = new StringBuilder();
        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("select * from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.status.name()).append(" = '").append(status.name());
            queryPhase.append("' and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");
            Logger.d(TAG + "QUERY = %s", queryPhase.toString());
            cursor = db.rawQuery(queryPhase.toString(), new String[] { String.valueOf(session.getUserId()) });
            Logger.d(TAG + "getListBy(status, userSession), count = %d", cursor.getCount());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    PurchaseLog logItem = getPurchaseLogByCursor(cursor);
                    logList.add(logItem);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }

        return logList;
    }

    /**
     * Returns the new row id from insert when no row has this primary key, or otherwise the number
     * of rows changed by update; it returns 0 when an exception was logged.
     */
    @Override
    public long insertOrUpdate(PurchaseLog purchaseLog) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StringBuilder queryPhase = new StringBuilder();
        long affectCount = 0L;
        try {
            db = RepositoryMaster.getDatabase();

            // Whether a row exists is decided by primarykey, the key update() picks its row by.
            queryPhase.append(" select count(primarykey) from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.primarykey.name()).append(" = ?");
            Logger.d(TAG + "insertOrUpdate ; QUERY = %s", queryPhase.toString());
            cursor = db.rawQuery(queryPhase.toString(), new String[] { String.valueOf(purchaseLog.getPrimaryKey()) });
            // count() yields exactly one row, so moveToFirst and reading column 0 need no
            // emptiness check.
            cursor.moveToFirst();

            int totalElements = cursor.getInt(0);
            if (totalElements == 0) {
                affectCount = insert(db, purchaseLog);
            } else {
                affectCount = update(db, purchaseLog);
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }
        return affectCount;
    }

    /**
     * Checks and writes each log in list order on one database handle. It uses select * and reads
     * a match from getCount, appends the primary key to the SQL text instead of binding it, and
     * returns nothing.
     */
    @Override
    public void insertOrUpdate(List<PurchaseLog> purchaseLogs) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append(" select * from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.primarykey.name()).append(" = ");

            // No transaction wraps the loop, so an exception stops processing at the failing item
            // and the rows written before it stay in the table.
            for (PurchaseLog componentLog : purchaseLogs) {
                Logger.d(TAG + "insertOrUpdate ; QUERY = %s", queryPhase.toString());
                cursor = db.rawQuery(queryPhase.toString() + componentLog.getPrimaryKey(), null);

                if (cursor.getCount() > 0) {
                    update(db, componentLog);
                } else {
                    insert(db, componentLog);
                }
                // Closing here keeps at most one cursor open at a time before the next iteration
                // reassigns the variable.
                cursor.close();
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            // no cursor is opened when the list is empty
            if (cursor != null) {
                // A cursor is still open here only when insert or update threw inside the loop,
                // because the loop's own close is then skipped.
                cursor.close();
            }
            RepositoryMaster.close(db);
        }
    }

    /**
     * Removes every row with this payment sequence, which can be several rows because paymentseq
     * is not the key column; nothing is returned and errors are only logged.
     */
    @Override
    public void delete(String paymentSeq) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();

        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("delete from ").append(DBScheme.tablename.getType());
            queryPhase.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?;");
            Logger.d(TAG + "delete(paymentSeq) ; QUERY = %s", queryPhase.toString());
            db.execSQL(queryPhase.toString(), new Object[] { String.valueOf(paymentSeq) });
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }

    /**
     * Sets the status of all rows that share this payment sequence. The column names are written
     * literally here rather than taken from DBScheme, so they have to match the status and
     * paymentseq names in the create statement.
     */
    @Override
    public void update(String paymentSeq, PurchaseStatus status) {
        SQLiteDatabase db = null;
        StringBuilder queryPhase = new StringBuilder();
        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("update ").append(DBScheme.tablename.getType());
            queryPhase.append(" set status = '").append(status.name()).append("'");
            queryPhase.append(" where paymentseq = ?;");
            Logger.d(TAG + "QUERY = %s", queryPhase.toString());
            db.execSQL(queryPhase.toString(), new Object[] { String.valueOf(paymentSeq) });
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }

    /**
     * Counts the rows for this market item and user and reports whether any exist; it returns
     * false both when none match and when the query throws.
     */
    @Override
    public boolean hasElement(String marketItemId, UserSession session) {
        SQLiteDatabase db = null;
        int totalElements = 0;

        StringBuilder queryPhase = new StringBuilder();
        Cursor cursor = null;
        try {
            db = RepositoryMaster.getDatabase();
            queryPhase.append("select count(primarykey) from ").append(DBScheme.tablename.getType()).append(" ");
            queryPhase.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
            queryPhase.append(" and ");
            queryPhase.append(DBScheme.useridentifier.name()).append(" = ?");
            Logger.d(TAG + "QUERY = %s", queryPhase.toString());
            cursor = db.rawQuery(queryPhase.toString(),
                    new String[] { String.valueOf(marketItemId), String.valueOf(session.getUserId()) });
            cursor.moveToFirst();
            totalElements = cursor.getInt(0);

            Logger.d(TAG + "hasElement, count = %d", totalElements);
        } catch (Exception e) {
            Logger.e(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            RepositoryMaster.close(db);
        }

        return (totalElements > 0 ? true : false);
    }

    /**
     * Writes all nine columns, taking the user id from the log's session and storing market and
     * status as enum names. It returns the new row id. insertOrThrow raises an exception on a
     * constraint failure such as a duplicate primary key, and the insertOrUpdate callers here
     * catch and log it.
     */
    public long insert(SQLiteDatabase db, PurchaseLog purchaseLog) {
        ContentValues inputValues = new ContentValues();
        inputValues.put(DBScheme.primarykey.name(), purchaseLog.getPrimaryKey());
        inputValues.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
        inputValues.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
        inputValues.put(DBScheme.signature.name(), purchaseLog.getSignature());
        inputValues.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
        inputValues.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
        inputValues.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
        inputValues.put(DBScheme.status.name(), purchaseLog.getStatus().name());
        inputValues.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

        Logger.d(TAG + "QUERY = insert into " + DBScheme.tablename.getType() + "values (" + inputValues.get(DBScheme.primarykey.name()) + ", "
                + inputValues.get(DBScheme.paymentseq.name()) + ", " + inputValues.get(DBScheme.receipt.name()) + ", "
                + inputValues.get(DBScheme.signature.name()) + ", " + inputValues.get(DBScheme.marketitemid.name()) + ", "
                + inputValues.get(DBScheme.useridentifier.name()) + ", " + inputValues.get(DBScheme.markettype.name()) + ", "
                + inputValues.get(DBScheme.status.name()) + ", " + inputValues.get(DBScheme.purchasetime.name()) + ");");
        return db.insertOrThrow(DBScheme.tablename.getType(), null, inputValues);
    }

    /**
     * Overwrites every column except the primary key on the row whose primarykey equals the log's
     * key, which is quoted as text in the where clause. It returns how many rows changed, or 0 if
     * none matched.
     */
    public int update(SQLiteDatabase db, PurchaseLog purchaseLog) {
        StringBuilder whereClause = new StringBuilder();
        ContentValues inputValues = new ContentValues();

        whereClause.append(DBScheme.primarykey.name()).append(" = '").append(purchaseLog.getPrimaryKey()).append("'");

        inputValues.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
        inputValues.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
        inputValues.put(DBScheme.signature.name(), purchaseLog.getSignature());
        inputValues.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
        inputValues.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
        inputValues.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
        inputValues.put(DBScheme.status.name(), purchaseLog.getStatus().name());
        inputValues.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

        Logger.d(TAG + "QUERY = update " + DBScheme.tablename.getType() + "set (" + inputValues.get(DBScheme.primarykey.name()) + ", "
                + inputValues.get(DBScheme.paymentseq.name()) + ", " + inputValues.get(DBScheme.receipt.name()) + ", "
                + inputValues.get(DBScheme.signature.name()) + ", " + inputValues.get(DBScheme.marketitemid.name()) + ", "
                + inputValues.get(DBScheme.useridentifier.name()) + ", " + inputValues.get(DBScheme.markettype.name()) + ", "
                + inputValues.get(DBScheme.status.name()) + ", " + inputValues.get(DBScheme.purchasetime.name()) + ");");
        return db.update(DBScheme.tablename.getType(), inputValues, whereClause.toString(), null);
    }

    /**
     * Builds a PurchaseLog from the cursor's current row without moving the cursor. The session
     * gets a null first argument and the stored user id. PurchaseStatus.valueOf throws
     * IllegalArgumentException if the stored text is not a constant name, and the callers' catch
     * blocks then handle it.
     */
    private PurchaseLog getPurchaseLogByCursor(Cursor cursor) {
        Long primaryKey = cursor.getLong(primaryKeyColumnIndex);
        String paymentSeq = cursor.getString(paymentSeqColumnIndex);
        String receipt = cursor.getString(receiptColumnIndex);
        String signature = cursor.getString(signatureColumnIndex);
        String marketItemId = cursor.getString(marketItemIdColumnIndex);
        String userIdentifier = cursor.getString(userIdentifierColumnIndex);
        String status = cursor.getString(statusColumnIndex);
        Long purchaseTime = cursor.getLong(purchaseTimeColumnIndex);

        return new PurchaseLog(primaryKey, paymentSeq, receipt, signature, marketItemId,
                new UserSession(null, userIdentifier), PurchaseStatus.valueOf(status), purchaseTime);
    }
}
