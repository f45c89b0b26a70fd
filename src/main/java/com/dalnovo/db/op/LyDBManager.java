/*
 * Keeps one process-wide writable database in a static field, which initLyDB sets and the shared
 * manager instance hands to every DAO.
 */
package com.dalnovo.db.op;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对数据库进行管理操作
 */
public class LyDBManager {

    private static LyDBManager manager;

    private static SQLiteDatabase db;

    // 通过helper初始化可写数据库
    public static void initLyDB(LySQLiteOpenHelper helper) {
        if (helper != null) {
            if (db == null) {
                db = helper.getWritableDatabase();
            }
        }
    }

    public static LyDBManager newInstances() {
        if (null == manager) {
            try {
                manager = new LyDBManager();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    /**
     * 获取数据库管理对象
     */
    public SQLiteDatabase getDataBase() {
        // Returns null until initLyDB has succeeded.
        return db;
    }

    /**
     * 删除数据库
     */
    public void deleteDB(Context ctx, String DBName) {

        ctx.deleteDatabase(DBName);
    }

    /**
     * 清空表中的所有记录
     */
    public void clearDb(String DBName) {

        // The argument is used as a table name, such as ChatMessageModel, and all of that table's
        // rows are removed.
        db.execSQL("DELETE FROM " + DBName);

    }

}
