/*
 * Registers annotated trigger classes as they initialise, acting as Spring AOP advice around
 * intercepted calls. Just before a target's initialTrigger method runs, it reads the Trigger
 * annotation on the target's class. It then stores that trigger in TriggerConst under the key
 * "table|type", with the value "beanName|time". The after-returning hook does nothing. A class
 * without the annotation gets a printed error instead of a thrown one.
 */
package app.sdp.core.trigger;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

/**
 * 触发器通知
 *
 */
public class TriggerAdvice implements MethodBeforeAdvice, AfterReturningAdvice {
    private static final Log logger = LogFactory.getLog(TriggerAdvice.class);

    @Override
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
    }

    @Override
    public void before(Method method, Object[] args, Object target) throws Throwable {
        StringBuffer key = new StringBuffer();
        String simpleName = target.getClass().getSimpleName();
        // Every other intercepted method passes through untouched, so only initialTrigger calls
        // register anything.
        if ("initialTrigger".equals(method.getName())) {
            if (target.getClass().isAnnotationPresent(Trigger.class)) {
                Trigger trigger = target.getClass().getAnnotation(Trigger.class);
                // The table name is lowercased, so a table of "Orders" with an INSERT type yields
                // a key beginning "orders|", followed by the type's string form.
                key.append(resolveTriggerTable(trigger)).append("|").append(resolveTriggerType(trigger));
                // Any IllegalArgumentException from setTrigger, such as a duplicate key or
                // NOTRIGGER, propagates out of this before-advice, and Spring then never invokes
                // initialTrigger.
                TriggerConst.setTrigger(key.toString(), toLowerCaseFirstOne(simpleName)+"|"+resolveTriggerTime(trigger), resolveTriggerTable(trigger), resolveTriggerType(trigger));
            } else {
                // The exception is only printed, not thrown, so initialTrigger still runs on an
                // unannotated class.
                Exception noExist = new IllegalArgumentException("简单类名"+simpleName+"创建的触发器不是一个完整定义的触发器类型,可能缺少触发器注解或注解参数错误");
                noExist.printStackTrace();
            }
        }
    }

    /**
     * 解析注解触发器对象属性:操作表名
     */
    private String resolveTriggerTable(Trigger trigger) {
        return trigger == null ? "" : trigger.table().toLowerCase();
    }

    /**
     * 解析注解触发器对象属性:触发器类型;注解为空时为NOTRIGGER
     */
    private TriggerType resolveTriggerType(Trigger trigger) {
        return trigger == null ? TriggerType.NOTRIGGER : trigger.type();
    }

    /**
     * 解析注解触发器对象属性:触发器时机;默认为AFTER
     */
    private TriggerTime resolveTriggerTime(Trigger trigger) {
        return trigger == null ? TriggerTime.AFTER : trigger.time();
    }

    /**
     * 将字符串首字母小写
     */
    private String toLowerCaseFirstOne(String s) {
        // Requires a non-empty string; charAt(0) throws on "".
        // As Spring names a bean, a name starting with two capitals, such as URLTrigger,
        // stays as it is.
        if(Character.isLowerCase(s.charAt(0)) || (s.length() > 1 && Character.isUpperCase(s.charAt(1)))) {
            return s;
        } else {
            // For example, "OrderTrigger" becomes "orderTrigger", matching the default bean name
            // Spring gives that class.
            return Character.toLowerCase(s.charAt(0)) + s.substring(1);
        }
    }
}
