/*
 * Builds one column-definition string for each entry that ParseParam.init returns for a class, in
 * that order: the annotated column name, an SQL type, then the optional not-null, primary-key and
 * AUTOINCREMENT clauses, each with its own leading space.
 */
package com.dalnovo.db.tools;

import java.util.ArrayList;
import java.util.List;

public class AnnationHelper {

    /**
     * 根据class类 解析并返回建表语句
     * @param clazz
     * @return
     */
    public static List<String> dealWithParam(Class clazz){
        List<ParseParam> list = ParseParam.init(clazz);
        List<String> createTableSqls = new ArrayList<>();
        // For a field named "id" of type int with isNotNull, isPrimaryKey and isAutoincrement all
        // true, the entry is "id integer not null primary key AUTOINCREMENT".
        for (ParseParam param :
                list) {
            //解析完毕，拼接建表语句
            createTableSqls.add(param.getMeta().name() + getType(param.getType())+isNotNull(param.getMeta().isNotNull()) + isPrimaryKey(param.getMeta().isPrimaryKey()) + isAutoincrement(param.getMeta().isAutoincrement(),param.getMeta().isPrimaryKey()));
        }
        return createTableSqls;
    }

    /**
     * Compares only against primitive classes, so Integer and Long boxes fall to " text" like any
     * other type.
     */
    private static String getType(Class cls){
        String type = " text";
        if(cls == int.class){
            type = " integer";
        }else if(cls == long.class){
            type = " long";
        }
        return type;
    }

    private static String isNotNull(boolean isNotNull) {
        String result = "";
        if(isNotNull){
            result =  " not null";
        }
        return result;
    }

    private static String isPrimaryKey(boolean isPrimaryKey){
        String result = "";
        if(isPrimaryKey){
            result = " primary key";
        }
        return result;
    }

    /**
     * AUTOINCREMENT is emitted only when the column is also a primary key; the flag alone adds
     * nothing.
     */
    private static String isAutoincrement(boolean isAutoincrement,boolean isPrimaryKey){
        String result = "";
        if(isAutoincrement && isPrimaryKey){
            result = " AUTOINCREMENT";
        }
        return result;
    }
}
