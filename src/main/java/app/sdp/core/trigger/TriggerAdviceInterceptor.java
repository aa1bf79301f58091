/*
 * Wires TriggerAdvice into Spring AOP. It exposes the advice as a bean and pairs it with an
 * AspectJ pointcut read from configuration. The resulting advisor makes matching methods run the
 * advice before they execute.
 */
package app.sdp.core.trigger;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 触发器通知拦截
 *
 */
@Aspect
@Configuration
@ConditionalOnMissingClass
public class TriggerAdviceInterceptor {
    /**
     * The property holds a complete pointcut expression, not a package name. By default it matches
     * every method of types in app.trigger and its subpackages.
     */
    @Value("${sdp.frame.trigger-package:execution(* app.trigger..*.*(..))}")
    private String AOP_POINTCUT_EXPRESSION_TRIGGER;
    /**
     * 定义增强
     */
    @Bean
    public TriggerAdvice getTriggerAdvice() {
        return new TriggerAdvice();
    }

    /**
     * 定义切面
     */
    @Bean
    public Advisor triggerAdviceAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION_TRIGGER);
        // Inside a proxied @Configuration class, this call returns the singleton advice bean
        // rather than a second instance.
        return new DefaultPointcutAdvisor(pointcut, getTriggerAdvice());
    }

}
