/*
 * Bundles the table accessors built on one database handle; DBManager creates one per opened
 * database, so the GroupsDao it returns belongs to that handle.
 */
package cn.fenletro.hrbp.im.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The table accessors of one open database.
 */
public class DaoSession {

    private final GroupsDao groupsDao;

    public DaoSession(SQLiteDatabase db) {
        groupsDao = new GroupsDao(db);
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }
}
