/*
 * Spring AOP advice that a pointcut advisor attaches to controller methods. Only the throws
 * callback does any work: it writes a failure flag, code 500 and the exception message into the
 * current thread's response map from PageContextHolder, then logs the method name and message. The
 * before and after-returning callbacks are empty. Two private helpers read paging settings from a
 * Page annotation and look up a method by name in a class hierarchy.
 */
package app.sdp.core.action.config;

import app.sdp.core.annotations.Page;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

/**
 * @Description  BaseAction类的切面流程控制（提供方法执行的前，中，后和抛出异常的控制）
 */
public class BaseActionAdvise implements MethodBeforeAdvice,AfterReturningAdvice,ThrowsAdvice{
	
	private static final Log logger = LogFactory.getLog(BaseActionAdvise.class);

	/**@Description 方法抛出异常后的处理，将失败信息写入响应对象
	 * @param method
	 * @param args
	 * @param target
	 * @param throwable
	 */
	public void afterThrowing(Method method, Object[] args, Object target, Exception throwable) {
		// A response R must already be stored for this thread through
		// PageContextHolder.setTargetR. push is a static method of R that fetches the same
		// thread-local map again. Spring rethrows the exception after this returns.
		PageContextHolder.getTargetR().push("flag", false);
		PageContextHolder.getTargetR().push("code", 500);
		PageContextHolder.getTargetR().push("data", throwable.getMessage());
		logger.error("["+method.getName()+"]"+throwable.getMessage());
    }  
	
	/**@Description 装饰的后置方法
	 * @param returnValue
	 * @param method
	 * @param args
	 * @param target
	 */
	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
		
	}
	/**@Description 装饰的前置方法
	 * @param method
	 * @param args
	 * @param target
	 */
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
	}
	
	/** @Description 根据方法上面的@Page注解解析分页参数
	 * @param page
	 * @return
	 */
	private Map<String,Object> resolvePageValues(Page page){
		Map<String,Object> pageVal = new HashMap<String,Object>();
		if(null != page){
			// When both are set, service is written second and wins, so value "a" and service "b"
			// give "b". When both are empty, an empty string is stored.
			if(!"".equals(page.value())){
				pageVal.put("service", page.value());
			}
			if(!"".equals(page.service())){
				pageVal.put("service", page.service());
			}
			if("".equals(page.value()) && "".equals(page.service())){
				pageVal.put("service", "");
			}
			pageVal.put("form", page.form());
			pageVal.put("auto", page.auto());
			pageVal.put("size", page.size());
			pageVal.put("method", page.method());
		}
		return pageVal;
	}
		
	/**@Description 获取目标方法
	 * @param clazz
	 * @param name
	 * @return
	 */
	private static Method findUniqueMethod(Class<?> clazz, String name) {
        Class<?> searchType = clazz;
        while (searchType != null) {
            // Interfaces use getMethods, and their null superclass ends the loop. Classes are
            // searched level by level up to Object. The first name match is returned whatever its
            // parameters; if none matches, the result is null.
            Method[] methods = (searchType.isInterface() ? searchType.getMethods() : searchType.getDeclaredMethods());
            for (Method method : methods) {
                if (name.equals(method.getName())) {
                    return method;
                }
            }
            searchType = searchType.getSuperclass();
        }
        return null;
    }
}
