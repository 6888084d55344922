/*
 * Keeps one open SQLite cache database for the signed-in IM user, shared across the process.
 * getInstance builds the manager lazily and builds it again after close, which clears the helper
 * and the session. Callers reach the tables through getDaoSession. The file name is fixed from the
 * stored user id when the manager is built, so another user's database only opens after close and
 * the next getInstance.
 */
package cn.fenletro.hrbp.im.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.fenletro.hrbp.im.SealAppContext;

/**
 * The IM cache database of the signed-in user (one file per user id, as stored under
 * SealAppContext.userIdKey). getInstance opens it again after close.
 */
public class DBManager {

    private static final int DB_VERSION = 1;
    private static DBManager instance;

    private final String dbName;
    private SQLiteOpenHelper helper;
    private DaoSession daoSession;

    private DBManager(Context context) {
        String userId = context.getSharedPreferences(SealAppContext.prefsName, Context.MODE_PRIVATE)
                .getString(SealAppContext.userIdKey, "");
        // A stored user id of "42" gives "im_42.db".
        dbName = "im_" + userId + ".db";
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(GroupsDao.CREATE_SQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version change the group table is dropped and created again, so cached
                // group rows are lost.
                db.execSQL("DROP TABLE IF EXISTS " + GroupsDao.TABLENAME);
                onCreate(db);
            }
        };
        // Opens the writable database in the constructor, so the first getInstance call does disk
        // work on the caller's thread.
        daoSession = new DaoSession(helper.getWritableDatabase());
    }

    public static synchronized DBManager getInstance(Context context) {
        // Because the method is synchronized, only one manager is built even when several threads
        // call it at once; after close, the next call builds a new one.
        if (instance == null || !instance.isOpen()) {
            instance = new DBManager(context);
        }
        return instance;
    }

    public boolean isOpen() {
        return helper != null && daoSession != null;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        // After close, isOpen is false and getDaoSession returns null until getInstance runs
        // again.
        daoSession = null;
    }
}
