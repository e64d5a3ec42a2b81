package com.soldetra.soldetra.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PrimaryKey {

    // 主键名（可选）
    String name() default "";

    // 主键是否自增，默认为 false（可选）
    boolean autoIncrement() default false;
}
