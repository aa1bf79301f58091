/*
 * Runtime annotation for types or methods naming a table, a trigger type (default NOTRIGGER) and
 * when it fires (default AFTER).
 */
package app.sdp.core.trigger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据触发器
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
@Documented
public @interface Trigger {
	String table() default "";
	TriggerType type() default TriggerType.NOTRIGGER;
	TriggerTime time() default TriggerTime.AFTER;//触发的时间
}
