/*
 * Defines the chat-message database file and its single table, built from ChatMessageModel. The
 * table is made when the database is first created. On a version increase it is dropped and
 * rebuilt, so stored rows are discarded.
 */
package com.dalnovo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalnovo.db.op.LySQLiteOpenHelper;
import com.dalnovo.model.ChatMessageModel;

/**
 * 聊天信息表
 */
public class LyCsDbHelper extends LySQLiteOpenHelper {

    private final static String TAG = "LyCsDbHelper";

    /**
     * The table itself is named after ChatMessageModel.
     */
    public static final String DATABASE_NAME = "csMsg.db";

    /**
     * Raising this number makes onUpgrade run initUpdata.
     */
    public static final int DATABASE_VERSION = 1;

    private static LySQLiteOpenHelper helper;

    private LyCsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }

    public LyCsDbHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void initCreate(SQLiteDatabase sqLiteDatabase) {
        creatalbe(sqLiteDatabase, ChatMessageModel.class);
    }

    @Override
    public void initUpdata(SQLiteDatabase sqLiteDatabase) {

        // The drop must come first because creation uses "if not exists" and would otherwise keep
        // the old column layout.
        dropTable(sqLiteDatabase, ChatMessageModel.class);
        creatalbe(sqLiteDatabase, ChatMessageModel.class);
    }

}
