/*
 * Creates the schema. On a fresh database and on every version upgrade it runs the same two create
 * table if not exists statements, one for purchase logs and one for the active search unconsume
 * table. Because existing tables are skipped, an upgrade only adds missing tables and changes no
 * columns or rows.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.Logger;

class RepositoryOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "[RepositoryOpenHelper]";

    RepositoryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Logger.d(TAG + "constructor() : database name = %s, version = %d", name, version);
    }

    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG + "onCreate() : database version = %d", db.getVersion());
        // The version argument passed here and in onUpgrade does not change the statements that
        // are built.
        createAllTables(db, 0);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG + "onUpgrade() : database version = %d -> %d", oldVersion, newVersion);
        createAllTables(db, newVersion);
    }

    private synchronized boolean createAllTables(SQLiteDatabase db, int version) {
        boolean success = true;

        StringBuilder queryPhase = new StringBuilder();
        queryPhase.append("create table if not exists ").append(DBScheme.tablename.getType());
        queryPhase.append(" ( ");
        // This column order fixes the positions that PurchaseLogDaoImpl reads from select * rows,
        // so inserting or reordering a column shifts those indexes.
        queryPhase.append(DBScheme.primarykey.name()).append(" ").append(DBScheme.primarykey.getType()).append(" primary key ");
        queryPhase.append(", ");
        queryPhase.append(DBScheme.paymentseq.name()).append(" ").append(DBScheme.paymentseq.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.receipt.name()).append(" ").append(DBScheme.receipt.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.signature.name()).append(" ").append(DBScheme.signature.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.marketitemid.name()).append(" ").append(DBScheme.marketitemid.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.useridentifier.name()).append(" ").append(DBScheme.useridentifier.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.markettype.name()).append(" ").append(DBScheme.markettype.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.status.name()).append(" ").append(DBScheme.status.getType());
        queryPhase.append(", ");
        queryPhase.append(DBScheme.purchasetime.name()).append(" ").append(DBScheme.purchasetime.getType());
        queryPhase.append(");");

        StringBuilder activeSearchQueryPhase = new StringBuilder();
        activeSearchQueryPhase.append("create table if not exists ").append(DBScheme.table_activeSearchUnconsume.getName());
        activeSearchQueryPhase.append(" ( ");
        activeSearchQueryPhase.append(DBScheme.activeSearchUnconsume_appId.getName()).append(" ").append(DBScheme.activeSearchUnconsume_appId.getType());
        activeSearchQueryPhase.append(", ");
        activeSearchQueryPhase.append(DBScheme.activeSearchUnconsume_userId.getName()).append(" ").append(DBScheme.activeSearchUnconsume_userId.getType());
        activeSearchQueryPhase.append(", ");
        activeSearchQueryPhase.append(DBScheme.activeSearchUnconsume_activeYn.getName()).append(" ").append(DBScheme.activeSearchUnconsume_activeYn.getType());
        activeSearchQueryPhase.append(", ");
        // The composite key allows one row per app id and user id pair; a second insert of the
        // same pair fails.
        activeSearchQueryPhase.append("primary key (").append(DBScheme.activeSearchUnconsume_appId.getName()).append(", ")
                                                     .append(DBScheme.activeSearchUnconsume_userId.getName()).append(")");
        activeSearchQueryPhase.append(");");

        // The statements run in order, so if the first one fails the second is skipped and false
        // is returned; neither onCreate nor onUpgrade reads that result.
        try {
            Logger.d(TAG + "QUERY=%s", queryPhase.toString());
            Logger.d(TAG + "QUERY=%s", activeSearchQueryPhase.toString());

            db.execSQL(queryPhase.toString());
            db.execSQL(activeSearchQueryPhase.toString());
        } catch (SQLException e) {
            Logger.e(e);
            success = false;
        }

        return success;
    }
}
