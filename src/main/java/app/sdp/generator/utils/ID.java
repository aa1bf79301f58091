/*
 * Marks a primary-key field, optionally naming it and choosing how its value is produced; retained
 * at runtime for reflection.
 */
package app.sdp.generator.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowed only on fields; used with no arguments, it carries an empty value and IdType.NONE.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ID {

    /**
     * 字段值（驼峰命名方式，该值可无）
     */
    String value() default "";

    /**
     * 主键ID类型
     */
    IdType idType() default IdType.NONE;

    /**
     * 主键类型枚举
     */
    enum IdType {
        //无类型
        NONE,
        //自增型
        AUTO,
        //uuid的字符串类型
        UUID,
        //雪花ID型
        SNOW_FLAKE,
        //用户自定义,需要用户实现。
        CUSTOMIZE
    }
}
