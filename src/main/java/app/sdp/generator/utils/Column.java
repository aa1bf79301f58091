/*
 * Marks entity fields with their column name and flags for query matching, uniqueness and
 * versioning; runtime retention lets reflection read these values.
 */
package app.sdp.generator.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Entity的字段注解，用于操作数据库字段及表字段
 */

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Column {

    // Required because it has no default, so every use of the annotation must name the column.
    String value();                                                                           //字段名称

    boolean isLike() default false;                                                           //是否like查询,false表示等于，true表示like

    boolean unique() default false;                                                           //唯一约束

    boolean version() default false;                                                          //为true代表乐观锁

    // Optional like the three flags, so value is the only member each field must set.
    String keyWords() default "";
}
