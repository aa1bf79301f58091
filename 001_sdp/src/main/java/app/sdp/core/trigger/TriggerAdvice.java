/*
 * Registers trigger classes when their initialTrigger method is called, acting as Spring AOP
 * advice that runs before each intercepted method. If the target class carries @Trigger, it stores
 * in TriggerConst a "table|type" key mapped to "beanName|time", passing the table and type too.
 * The afterReturning hook does nothing.
 */
package app.sdp.core.trigger;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

@SuppressWarnings("unused")
public class TriggerAdvice implements MethodBeforeAdvice, AfterReturningAdvice {

	private static final Log logger = LogFactory.getLog(TriggerAdvice.class);

	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
	}

	/**
	 * 方法运行前处理逻辑
	 */
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		StringBuffer key = new StringBuffer();
		String simpleClassName = target.getClass().getSimpleName();
		// 初始化触发器方法
		if ("initialTrigger".equals(method.getName())) {
			if (target.getClass().isAnnotationPresent(Trigger.class)) {
				Trigger choDs = target.getClass().getAnnotation(Trigger.class);
				// The table is lowercased, so a table value of "Order" with type X gives the key
				// "order|X". The resolve helpers are only reached inside this branch, so their
				// null defaults are not used here.
				key.append(resolveTriggerTable(choDs)).append("|").append(resolveTriggerType(choDs));
				// 进入常数注册
				TriggerConst.setTrigger(key.toString(),
						toLowerCaseFirstOne(simpleClassName) + "|" + resolveTriggerTime(choDs),
						resolveTriggerTable(choDs), resolveTriggerType(choDs));
			} else {
				// The exception is only printed, never thrown, so the intercepted initialTrigger
				// call still proceeds without registration.
				Exception noExist = new IllegalArgumentException(
						"简单类名" + simpleClassName + "创建的触发器不是一个完整定义的触发器类型,可能缺少触发器注解或注解参数错误");
				noExist.printStackTrace();
			}
		}
	}

	private String resolveTriggerTable(Trigger ds) {
		// A null annotation yields an empty table name, NOTRIGGER and AFTER across these three
		// resolvers.
		return ds == null ? "" : ds.table().toLowerCase();
	}

	private TriggerType resolveTriggerType(Trigger ds) {
		return ds == null ? TriggerType.NOTRIGGER : ds.type();
	}

	private TriggerTime resolveTriggerTime(Trigger ds) {
		return ds == null ? TriggerTime.AFTER : ds.time();
	}

	/**
	 * 转换字符串首字符为小写
	 */
	private String toLowerCaseFirstOne(String s) {
		// An empty string throws StringIndexOutOfBoundsException. "OrderTrigger" becomes
		// "orderTrigger".
		// As Spring names a bean, a name starting with two capitals, such as URLTrigger,
		// stays as it is.
		if (Character.isLowerCase(s.charAt(0)) || (s.length() > 1 && Character.isUpperCase(s.charAt(1)))) {
			return s;
		} else {
			return Character.toLowerCase(s.charAt(0)) + s.substring(1);
		}
	}
}
