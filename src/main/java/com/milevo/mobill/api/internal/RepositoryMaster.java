/*
 * Holds the single process-wide open helper, which open() has to create before getDatabase()
 * returns anything but null; the DAO takes a writable handle for each call and passes it back to
 * close().
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.util.Logger;

import java.lang.reflect.Method;

public class RepositoryMaster {

    private static final String DB_NAME = "mobill.db";

    /**
     * Raising this number makes the open helper run onUpgrade on existing databases.
     */
    private static final int DB_VERSION = 2;

    private static RepositoryOpenHelper mOpenHelper = null;

    public synchronized static void open(Context context) {
        if (mOpenHelper == null) {
            try {
                mOpenHelper = new RepositoryOpenHelper(context, DB_NAME, null, DB_VERSION);
                // Opening once here runs onCreate or onUpgrade straight away instead of on the
                // first DAO call.
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                Logger.d("Database is exists, path = %s", db.getPath());
                close(db);

                // getDatabaseName() only exists from API level 14, so it is looked up by reflection
                final String methodName = "getDatabaseName";
                Class<?> clazz = mOpenHelper.getClass();

                Method method = clazz.getMethod(methodName);
                Logger.d("Initilize database, dbName = %s", method.invoke(mOpenHelper));
            } catch (Exception e) {
                // mOpenHelper stays assigned once it is constructed, so a later open() call does
                // not construct it again even if this block threw.
                Logger.d("Could not read database name. getDatabaseName() method is available higher API Level 14.");
            }
        }
    }

    /**
     * Synchronized on the class like open and close, so these calls never overlap.
     */
    synchronized static SQLiteDatabase getDatabase() {
        return (mOpenHelper == null) ? null : mOpenHelper.getWritableDatabase();
    }

    synchronized static void close(SQLiteDatabase db) {
        if (db != null && db.isOpen() == true) {
            db.close();
        }
    }

}
