/*
 * Annotation for fields or methods that gives a database column name plus not-null, primary-key
 * and autoincrement flags, all off by default; RUNTIME retention lets reflection read it while the
 * app runs.
 */
package com.dalnovo.db.tools;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
/**
 * 属性对应在数据库中的列名
 */
public @interface LyDBParams {
    String name() default "";

    /**
     * 本列是否不能为null
     * @return
     */
    boolean isNotNull() default false;

    /**
     * 本列是否作为主键
     * @return
     */
    boolean isPrimaryKey() default false;

    /**
     * 本列是否为自增
     * isPrimaryKey 为true 该属性才有意义
     * @return
     */
    boolean isAutoincrement() default false;
}
