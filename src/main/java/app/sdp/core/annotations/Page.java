package app.sdp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * @Description 自动分页注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
@Documented
public @interface Page{
	
	/**@Description 自定义分页的服务名称如 [分页服务].query || service.query
	 * @return 服务名
	 */
	@AliasFor("service")
	String value() default "";
	
	/**@Description 自定义分页的服务名称如 [分页服务].query || service.query
	 * @return 服务名
	 */
	@AliasFor("value")
	String service() default "";

	/**@Description 解析表单参数的位置，默认-1，自行推测参数的位置
	 * @return int <0,>0
	 */
	int form() default -1;
	
	/**@Description 是否自动分页
	 * @return boolean
	 */
	boolean auto() default true;
	
	/**@Description 每页几条记录数
	 * @return int
	 */
	int size() default 0;
	
	/**@Description 满足哪些方法自动分页： 如方法名字包含： query 或 page
	 * @return String[]
	 */
	String[] method() default {};
}
