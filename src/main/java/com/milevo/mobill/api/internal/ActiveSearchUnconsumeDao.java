package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.Logger;

/**
 * Records per app id and user id whether the last query of unconsumed purchases found none
 * ("N"), so the next query can skip the server. A new purchase marks the user active ("Y")
 * again. Failures are logged; isNonActive then answers false, so the server is asked.
 */
public class ActiveSearchUnconsumeDao {

    private static final String TAG = "[ActiveSearchUnconsumeDao]";
    private static final String ACTIVE = "Y";
    private static final String NON_ACTIVE = "N";

    /**
     * Package-private; instances come from ActiveSearchUnconsumeDaoHelperFactory.
     */
    ActiveSearchUnconsumeDao() {
    }

    public boolean isNonActive(long appId, String userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = RepositoryMaster.getDatabase();
            // String.valueOf turns a null user id into the text "null", the same text update
            // stores, so lookups and writes stay matched.
            cursor = db.query(DBScheme.table_activeSearchUnconsume.getName(),
                    new String[] { DBScheme.activeSearchUnconsume_activeYn.getName() },
                    DBScheme.activeSearchUnconsume_appId.getName() + " = ? and "
                            + DBScheme.activeSearchUnconsume_userId.getName() + " = ?",
                    new String[] { String.valueOf(appId), String.valueOf(userId) },
                    null, null, null);
            // No row, or any value other than "N", counts as active, so the server is asked.
            return cursor.moveToFirst() && NON_ACTIVE.equals(cursor.getString(0));
        } catch (Exception e) {
            Logger.e(e);
            return false;
        } finally {
            // cursor is still null when getDatabase or query threw.
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every path, including the early return and a failure.
            RepositoryMaster.close(db);
        }
    }

    public void updateActive(long appId, String userId) {
        update(appId, userId, ACTIVE);
    }

    public void updateNonActive(long appId, String userId) {
        update(appId, userId, NON_ACTIVE);
    }

    /**
     * activeYn is always ACTIVE or NON_ACTIVE, since only the two public methods call this.
     */
    private void update(long appId, String userId, String activeYn) {
        SQLiteDatabase db = null;
        try {
            db = RepositoryMaster.getDatabase();
            ContentValues values = new ContentValues();
            values.put(DBScheme.activeSearchUnconsume_appId.getName(), appId);
            values.put(DBScheme.activeSearchUnconsume_userId.getName(), String.valueOf(userId));
            values.put(DBScheme.activeSearchUnconsume_activeYn.getName(), activeYn);
            Logger.d(TAG + "update(appId = %d, userId = %s) = %s", appId, userId, activeYn);
            // The key is (appId, userId), so an existing row is replaced.
            db.insertWithOnConflict(DBScheme.table_activeSearchUnconsume.getName(), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // A failed write leaves the stored flag as it was.
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }
}
