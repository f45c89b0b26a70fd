/*
 * Uses reflection to collect the class's own declared fields that carry LyDBParams, keeping each
 * one's name, annotation and type. Inherited fields are not included because getDeclaredFields
 * returns only the class's own. The list follows the order getDeclaredFields returns, which Java
 * does not specify.
 */
package com.dalnovo.db.tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One database column: a field of the class itself that carries @LyDBParams.
 */
public class ParseParam {

    private String name;
    private LyDBParams meta;
    private Class<?> type;

    private ParseParam(String name, LyDBParams meta, Class<?> type) {
        this.name = name;
        this.meta = meta;
        this.type = type;
    }

    /**
     * A class with no annotated fields gives an empty list, not null.
     */
    public static List<ParseParam> init(Class clazz) {
        List<ParseParam> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            LyDBParams meta = field.getAnnotation(LyDBParams.class);
            if (meta != null) {
                list.add(new ParseParam(field.getName(), meta, field.getType()));
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public LyDBParams getMeta() {
        return meta;
    }

    public Class<?> getType() {
        return type;
    }
}
