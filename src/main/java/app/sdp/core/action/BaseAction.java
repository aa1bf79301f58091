/*
 * Deprecated base for controllers. It builds a service by name through ServiceFactory and returns
 * the Spring proxy around this object, so that self-calls go through advice.
 */
package app.sdp.core.action;

import app.sdp.core.service.ServiceImpl;
import app.sdp.core.util.ServiceFactory;

import org.springframework.aop.framework.AopContext;

@Deprecated
public abstract class BaseAction{
	private ServiceImpl service;

	/**
	 * @param serviceName ServiceFactory.createService(serviceName)
	 * @Description :根据服务名创建Service对象,标记为过期
	 * @return ServiceImpl
	 */
	@Deprecated
	protected ServiceImpl getService(String serviceName) {
        service = ServiceFactory.createService(serviceName);
        return service;
    }
	
	/**
	 * @Description :获取代理类
	 * @return BaseAction
	 */
	protected BaseAction proxy() {  
        // This needs exposeProxy=true, which BaseActionInterceptor sets; without it AopContext
        // throws IllegalStateException.
        return (BaseAction)AopContext.currentProxy();  
    }
}
