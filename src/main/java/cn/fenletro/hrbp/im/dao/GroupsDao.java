/*
 * Plain SQL access to the GROUPS table on a database handle owned by DBManager. load reads one row
 * by primary key, delete and deleteAll remove rows, and insertOrReplaceInTx writes a batch. load
 * reads columns by index, so the column order in CREATE_SQL must match the indexes it uses.
 */
package cn.fenletro.hrbp.im.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes the GROUPS table, one row per group keyed by its id.
 */
public class GroupsDao {

    public static final String TABLENAME = "GROUPS";

    /**
     * _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid; every other column is
     * stored as text.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
            + "_id INTEGER PRIMARY KEY, GROUP_NAME TEXT, GROUP_AVATAR TEXT, GROUP_TYPE TEXT, NUM TEXT)";

    private final SQLiteDatabase db;

    public GroupsDao(SQLiteDatabase db) {
        this.db = db;
    }

    /** The row with this id, or null when there is none. */
    public Groups load(long id) {
        // A null column list selects all columns in table order, which matches the indexes 0 to 4
        // read below.
        Cursor cursor = db.query(TABLENAME, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new Groups(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
            }
            return null;
        } finally {
            // The cursor is closed on every path, including the early return of a found row.
            cursor.close();
        }
    }

    public void delete(Groups groups) {
        if (groups == null || groups.getId() == null) {
            return;
        }
        db.delete(TABLENAME, "_id = ?", new String[]{String.valueOf(groups.getId())});
    }

    public void deleteAll() {
        db.delete(TABLENAME, null, null);
    }

    /** Writes every row in one transaction, replacing rows that have the same id. */
    public void insertOrReplaceInTx(List<Groups> list) {
        db.beginTransaction();
        try {
            for (Groups groups : list) {
                ContentValues values = new ContentValues();
                values.put("_id", groups.getId());
                values.put("GROUP_NAME", groups.getGroupName());
                values.put("GROUP_AVATAR", groups.getGroupAvatar());
                values.put("GROUP_TYPE", groups.getGroupType());
                values.put("NUM", groups.getNum());
                // CONFLICT_REPLACE deletes any row with the same _id before inserting, so if the
                // list repeats an id the last entry wins; a null id makes SQLite assign a new
                // rowid.
                db.insertWithOnConflict(TABLENAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call endTransaction rolls back; an exception inside the loop skips it,
            // so none of the batch is kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
