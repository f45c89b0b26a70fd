/*
 * Connects SQLiteOpenHelper's lifecycle to two subclass hooks and builds table SQL from entity
 * classes. onCreate calls initCreate, and onUpgrade calls initUpdata. Subclasses then use
 * creatalbe and dropTable, which name the table after the class's simple name and take its columns
 * from AnnationHelper.
 */
package com.dalnovo.db.op;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnovo.db.tools.AnnationHelper;

import java.util.List;

/**
 * IM模块数据库放置处
 *
 * 继承至SQLiteOpenHelper ，具体对数据库的操作
 */
public abstract class LySQLiteOpenHelper extends SQLiteOpenHelper{

    private static final String TAG = "LySQLiteOpenHelper";

    public LySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        initCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "数据库版本更新，旧版本号为：" + oldVersion + " 新版本号为:" + newVersion);
        // initUpdata runs only when the version has gone up; the old and new numbers are logged
        // either way.
        if (oldVersion < newVersion) {
            // 对旧表进行操作
            initUpdata(sqLiteDatabase);

        }
    }

    public abstract void initCreate(SQLiteDatabase sqLiteDatabase);

    public abstract void initUpdata(SQLiteDatabase sqLiteDatabase);

    private String getCreateSql(Class<?> clazz) {
        StringBuilder sb = new StringBuilder();
        String creatTable = "create table if not exists ";
        String id = "";
        String tableName = clazz.getSimpleName();

        // id is empty, so the columns come only from the definitions AnnationHelper returns.
        sb.append(creatTable).append(tableName).append("(").append(id);
        // 对javabeen中的字段进行解析，进行具体的数据库构建操作

        List<String> allParams = AnnationHelper.dealWithParam(clazz);
        // Each returned string is appended as one column definition followed by a comma, and the
        // trailing comma is removed afterwards, so "(a,b," becomes "(a,b)".
        for (String param : allParams) {
            sb.append(param).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        Log.d(TAG,"创建" + tableName + "表");
        return sb.toString();
    }

    private String getDropSql(Class<?> clazz) {
        String dropTable = "DROP TABLE IF EXISTS ";
        String tableName = clazz.getSimpleName();
        Log.d(TAG,"删除表:" + tableName);
        return dropTable + tableName;
    }

    /**
     * 更新数据库表结构，对表进行创建操作
     */
    protected void creatalbe(SQLiteDatabase sqLiteDatabase, Class<?> className) {
        // Because of "if not exists", this does nothing when the table is already present.
        sqLiteDatabase.execSQL(getCreateSql(className));

    }

    /**
     * 更新数据库表结构，对表进行删除操作
     */
    protected void dropTable(SQLiteDatabase sqLiteDatabase, Class<?> className) {

        // Because of "IF EXISTS", this does nothing when the table is absent.
        sqLiteDatabase.execSQL(getDropSql(className));
    }

}
