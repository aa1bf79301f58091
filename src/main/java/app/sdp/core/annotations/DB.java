/*
 * Marks a method with the name of the data source it should use. Runtime retention lets code read
 * the mark by reflection while the program runs.
 */
package app.sdp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 数据源切换注解，标注在DAO方法上，值为数据源名称，如 druid.second
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface DB {
	// The data source name. It has no default, so every use must give it.
	String value();
}
