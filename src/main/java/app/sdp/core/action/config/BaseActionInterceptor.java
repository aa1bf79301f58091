/*
 * Registers the controller advice and binds it to an AspectJ execution pointcut read from
 * configuration. Proxy exposure is turned on so that AopContext.currentProxy works inside advised
 * beans.
 */
package app.sdp.core.action.config;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Component;

/**
 * @Description  BaseAction配置类，用来注册一个Advice和设置Advice拦截的包路径
 *	EnableAspectJAutoProxy 可以是AopContext.currentProxy能够正常使用
 */
@Component
@Aspect
@EnableAspectJAutoProxy(proxyTargetClass = true,exposeProxy=true)
public class BaseActionInterceptor{
	@Value("${sdp.frame.controller-package:execution(* app.action..*.*(..))}")
	private String AOP_POINTCUT_EXPRESSION = "execution (* app.action..*.*(..))";
	
	/**@Description 用来声明BaseActionAdvise装饰的Bean
	 * @return BaseActionAdvise
	 */
    @Bean  
    public BaseActionAdvise getBaseActionAdvise(){
        return new BaseActionAdvise();
    }
    
    /**@Description  获取配置通知器，即Advisor 将BaseActionAdvise与Pointcut对应结合
     * @return
     */
    @Bean  
    public Advisor baseActionAdvisor() {  
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();  
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
        // In a @Component the inner @Bean call is not intercepted. The advisor therefore gets its
        // own new BaseActionAdvise, separate from the registered bean.
        return new DefaultPointcutAdvisor(pointcut,getBaseActionAdvise());
    }  
}
