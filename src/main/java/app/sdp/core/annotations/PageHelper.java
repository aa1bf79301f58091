package app.sdp.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 与Page同样执行分页，只是标记不同。一般情况下Page使用在方法上，PageHelper使用在类上面
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface PageHelper {
	/**@Description 自定义分页的服务名称如 [分页服务].query || service.query
	 * @return
	 */
	String value() default "PageHelper";
}
