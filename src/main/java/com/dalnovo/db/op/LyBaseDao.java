/*
 * Maps entity objects to one SQLite table by reflection. The table name is the entity's simple
 * class name, inserts read values through get-prefixed getters, and queries write column values
 * straight into fields of the same name. Filters are built as "column = ?" pairs joined by "and",
 * with the values bound as arguments. Each DAO takes the database handle from LyDBManager once,
 * when it is constructed.
 */
package com.dalnovo.db.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnovo.db.tools.ParseParam;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库简单操作
 */
public abstract class LyBaseDao<T> {

    private final static String TAG = "LyBaseDao";

    private Class<T> entityType;

    private String tableName;

    private LyDBManager manager;

    private SQLiteDatabase db;

    /**
     * Works only for a direct subclass that names a concrete type; for example, ChatMessageDao
     * gives ChatMessageModel as both entity and table name. The handle is read only here, so
     * LyDBManager.initLyDB must have run before any DAO is built.
     */
    public LyBaseDao() {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType pt = (ParameterizedType) type;
        entityType = (Class<T>) pt.getActualTypeArguments()[0];
        manager = LyDBManager.newInstances();
        db = manager.getDataBase();
        tableName = entityType.getSimpleName();
    }

    protected ArrayList<T> base_query(String[] paramsNames, String[] paramsValues) {
        int i;
        ArrayList<T> list = new ArrayList<T>();
        // 拼装sql语句
        StringBuilder sql = new StringBuilder();
        // paramsNames and paramsValues must have the same length; the names id and data build "id
        // = ? and data = ?".
        int paramsNumb = paramsNames.length;
        for (i = 0; i < paramsNumb; i++) {
            sql.append(paramsNames[i]).append(" = ?");
            if (i != paramsNumb - 1) {
                sql.append(" and ");
            }
        }
        // Results are ordered by id descending, so the table must have an id column.
        Cursor c = db.query(tableName, null, sql.toString(), paramsValues, null, null, " id desc", null);

        c.moveToFirst();
        // 逐行解析数据内容
        while (!c.isAfterLast()) {
            try {
                T t = entityType.newInstance();
                int count = c.getColumnCount();
                for (i = 0; i < count; i++) {
                    String param = c.getColumnName(i);
                    // Every column needs a declared field of the same name on the entity, and the
                    // entity needs a no-argument constructor. int fields are read with getInt,
                    // long fields with getLong, and String and all other types with getString.
                    Field field = entityType.getDeclaredField(param);
                    field.setAccessible(true);

                    // 通过字段类型解析其对应的值
                    field.set(t,
                            (field.getType() == int.class) ? c.getInt(i)
                                    : ((field.getType() == String.class) ? c.getString(i)
                                            : ((field.getType() == long.class) ? c.getLong(i)
                                                    : c.getString(i))));

                    field.setAccessible(false);
                }

                list.add(t);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // A row that cannot be read is skipped, not read again.
            c.moveToNext();
        }
        c.close();
        return list;
    }

    protected void base_insert(Object obj) {

        Class<?> clazz = obj.getClass();
        ContentValues cv = new ContentValues();

        // Fields whose meta is marked autoincrement are left out so that SQLite assigns them.
        List<ParseParam> list = ParseParam.init(clazz);

        for (ParseParam param : list) {
            // 跳过自增字段
            if (!param.getMeta().isAutoincrement()) {
                // Every value is stored as text. A missing getter returns null, which the
                // concatenation turns into the string "null".
                String value = getFieldValueByName(param.getName(), obj) + "";
                cv.put(param.getMeta().name(), value);
            }
        }
        System.out.println("tableName:" + tableName);
        db.insert(tableName, null, cv);

    }

    /**
     * Deletes rows where the single column param equals condition, with condition bound as an
     * argument.
     */
    protected void base_delete(String param, String condition) {
        // 按单个条件删除
        db.delete(tableName, param + "=?", new String[] { condition });
    }

    /**
     * Uses the same clause builder as base_query. With empty arrays the clause is empty, so every
     * row is deleted.
     */
    protected void base_delete(String[] param, String[] condition) {
        StringBuilder sql = new StringBuilder();
        int paramsNumb = param.length;
        for (int i = 0; i < paramsNumb; i++) {
            sql.append(param[i]).append(" = ?");
            if (i != paramsNumb - 1) {
                sql.append(" and ");
            }
        }
        // 根据条件删除
        db.delete(tableName, sql.toString(), condition);
    }

    /**
     * Unlike base_insert, this includes autoincrement fields, so every column from ParseParam is
     * rewritten as text.
     */
    protected void base_uptate(String param, String condition, Object obj) {
        Class<?> clazz = obj.getClass();
        ContentValues cv = new ContentValues();
        List<ParseParam> list = ParseParam.init(clazz);
        for (ParseParam parParam : list) {
            String value = getFieldValueByName(parParam.getName(), obj) + "";
            cv.put(parParam.getMeta().name(), value);
        }
        // 根据条件更新记录
        db.update(tableName, cv, param + "=?", new String[] { condition });
    }

    /**
     * Builds the getter name by upper-casing the first letter, so "name" becomes getName. Returns
     * null when no such public method exists or the call fails.
     */
    private Object getFieldValueByName(String fieldName, Object o) {
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter, new Class[] {});
            return method.invoke(o, new Object[] {});
        } catch (Exception e) {
            System.out.println(fieldName + "属性不存在");
            return null;
        }
    }

}
