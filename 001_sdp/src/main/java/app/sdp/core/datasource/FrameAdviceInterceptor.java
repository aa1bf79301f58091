/*
 * Spring configuration that builds three advisors from configurable AspectJ expressions. A
 * transaction interceptor and a ServiceMethodInterceptor go on the service pointcut, and
 * DBExchangeAdvice goes on the DAO pointcut. Transaction settings are chosen by method name: get,
 * query and select names are read-only with SUPPORTS propagation. Every other name gets REQUIRED,
 * rollback on any Exception, and a timeout. The transaction manager is injected, so a
 * PlatformTransactionManager bean has to exist.
 */
package app.sdp.core.datasource;

import app.sdp.core.service.config.ServiceMethodInterceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * @see 事务拦截器类 在这里设置事务的传播方式.
 * */
@Aspect
@Configuration
@ConditionalOnMissingClass
public class FrameAdviceInterceptor {
    /**
     * The value goes to setTimeout, which takes seconds, so the default of 6000000 is about 69
     * days.
     */
    @Value("${sdp.frame.tx-method-timeout:6000000}")
    private int TX_METHOD_TIMEOUT;
    // 切点表达式（事务的切点，这里指的是业务逻辑层下的所以类的所有方法）
    @Value("${sdp.frame.tx-service-package:execution (* app.service..*.*(..))}")
    private String AOP_POINTCUT_EXPRESSION;
    
    /**
     * The default matches every method of every type under app.dao and its subpackages.
     */
    @Value("${sdp.frame.dbexchange-package:execution(* app.dao..*.*(..))}")
    private String AOP_POINTCUT_EXPRESSION_DBEXCHANGE;
    
    /**
     * 事务管理器
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * 配置事务拦截器，自定义事务
     *
     * @return TransactionInterceptor 事务拦截器的bean对象
     */
    @Bean
    public TransactionInterceptor txAdvice() {
        // For each method name, this source uses the longest matching pattern, so getUser takes
        // the read-only get* rule and not the catch-all *.
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
        // 针对只读，传播方式：supports
        RuleBasedTransactionAttribute readOnlyTx = new RuleBasedTransactionAttribute();
        readOnlyTx.setReadOnly(true);
        // SUPPORTS joins a caller's transaction if there is one, and otherwise runs without a
        // transaction.
        readOnlyTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_SUPPORTS);

        //setRollbackRules :该属性指定的异常类型回滚事务
        RuleBasedTransactionAttribute requiredTx = new RuleBasedTransactionAttribute();
        // Listing Exception makes checked exceptions roll back too; by default only unchecked
        // exceptions and errors do.
        requiredTx.setRollbackRules(
                Collections.singletonList(new RollbackRuleAttribute(Exception.class)));

        // 针对数据库更新，传播方式：需要事务
        requiredTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // 设置超时（秒），默认6000000
        requiredTx.setTimeout(TX_METHOD_TIMEOUT);
        Map<String, TransactionAttribute> txMap = new HashMap<>();
        txMap.put("add*", requiredTx);
        txMap.put("save*", requiredTx);
        txMap.put("insert*", requiredTx);
        txMap.put("update*", requiredTx);
        txMap.put("delete*", requiredTx);
        txMap.put("del*", requiredTx);
        txMap.put("new*", requiredTx);
        // This is the catch-all: a name such as process, which matches no longer pattern, runs in
        // the required, writable transaction.
        txMap.put("*", requiredTx);
        txMap.put("get*", readOnlyTx);
        txMap.put("query*", readOnlyTx);
        txMap.put("select*", readOnlyTx);
        source.setNameMap(txMap);
        return new TransactionInterceptor(this.transactionManager, source);
    }

    /**
     * 配置事务通知器 使用 AspectJExpressionPointcut 表达式
     *
     * @return Advisor 事务通知器
     */
    @Bean
    public Advisor txAdviceAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
        // Calling txAdvice() inside a @Configuration class goes through Spring's bean proxy, so it
        // returns the same interceptor bean and does not build a second one.
        return new DefaultPointcutAdvisor(pointcut, txAdvice());
    }
    
    @Bean
    public DBExchangeAdvice getDBExchangeAdvice(){
    	return new DBExchangeAdvice();
    }
    /**
     * <p>设置 DB  切入</p>
     * @return Advisor
     */
    @Bean
    public Advisor dbAdviceAdvisor() {
    	AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
    	pointcut.setExpression(AOP_POINTCUT_EXPRESSION_DBEXCHANGE);
    	// DAO methods get only the trigger advice here; their transactions come from the
    	// service-level advisor that calls them.
    	return new DefaultPointcutAdvisor(pointcut,getDBExchangeAdvice());
    }
    
    
    @Bean
    public ServiceMethodInterceptor getServiceMethodInterceptor(){
    	return new ServiceMethodInterceptor();
    }
    
    @Bean
    public Advisor smAdviceAdvisor(){
    	AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
    	pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
    	// This uses the same pointcut as the transaction advisor, so every matched service method
    	// gets both advices.
    	return new DefaultPointcutAdvisor(pointcut,getServiceMethodInterceptor());
    }
    
}
