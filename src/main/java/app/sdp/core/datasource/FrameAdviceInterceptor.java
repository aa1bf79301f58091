/*
 * Spring configuration that builds three advisors from expressions read from properties. Service
 * methods get a name-based transaction interceptor and a ServiceMethodInterceptor on the same
 * pointcut. DAO methods get DBExchangeAdvice, which picks the data source and hands trigger
 * actuators on to ServiceMethodInterceptor.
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
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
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

@Aspect
@Configuration
@AutoConfigureBefore(FrameDataFactory.class)
@ConditionalOnMissingClass
public class FrameAdviceInterceptor {

	/**
	 * Passed to setTimeout, which Spring reads in seconds, so the default 6000000 is about 69
	 * days.
	 */
	@Value("${sdp.frame.tx-method-timeout:6000000}")
    private int TX_METHOD_TIMEOUT;
	
	@Value("${sdp.frame.tx-service-package:execution (* app.service..*.*(..))}")
    private String AOP_POINTCUT_EXPRESSION;
	
	@Value("${sdp.frame.dbexchange-package:execution(* app.dao..*.*(..))}")
    private String AOP_POINTCUT_EXPRESSION_DBEXCHANGE;

    @Autowired
    private PlatformTransactionManager transactionManager;
    

    /**
     * 配置拦截器
     * @Title: txAdvice
     */
    @Bean
    public TransactionInterceptor txAdvice() {
    	
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
 
        /*只读事务，不做更新操作*/
        RuleBasedTransactionAttribute readOnlyTx = new RuleBasedTransactionAttribute();
        readOnlyTx.setReadOnly(true);
        // NOT_SUPPORTED runs the method with no transaction and suspends one already in progress,
        // so reads never join the caller's transaction.
        readOnlyTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);


        /*当前存在事务就使用当前事务，当前不存在事务就创建一个新的事务*/
        RuleBasedTransactionAttribute requiredTx = new RuleBasedTransactionAttribute();
        // The rule names Exception, so checked exceptions roll back too, not only runtime ones.
        requiredTx.setRollbackRules(
                Collections.singletonList(new RollbackRuleAttribute(Exception.class)));
        requiredTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        requiredTx.setTimeout(TX_METHOD_TIMEOUT);
        Map<String, TransactionAttribute> txMap = new HashMap<>();
        txMap.put("add*", requiredTx);
        txMap.put("save*", requiredTx);
        txMap.put("insert*", requiredTx);
        txMap.put("update*", requiredTx);
        txMap.put("delete*", requiredTx);
        txMap.put("del*", requiredTx);
        txMap.put("new*", requiredTx);
        
        // NameMatchTransactionAttributeSource takes the longest matching pattern, so "getUser"
        // uses "get*" (4 chars) over "*" (1 char). Any name with no other match, such as
        // "process", gets requiredTx.
        txMap.put("*", requiredTx);
        
        txMap.put("get*", readOnlyTx);
        txMap.put("query*", readOnlyTx);
        txMap.put("select*", readOnlyTx);

        source.setNameMap(txMap);
        return new TransactionInterceptor(transactionManager, source);
    }
    
    /**
     * 配置切面拦截
     * @Title: txAdviceAdvisor
     */
    @Bean
    public Advisor txAdviceAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
        // Inside a @Configuration class this call returns the txAdvice bean rather than building a
        // second interceptor; dbAdviceAdvisor and smAdviceAdvisor rely on the same behaviour.
        return new DefaultPointcutAdvisor(pointcut, txAdvice());
    }

    /** 
     * 数据源切换的拦截器
     * @Title: getDBExchangeAdvice
     */
    @Bean
    public DBExchangeAdvice getDBExchangeAdvice() {
        return new DBExchangeAdvice();
    }
    
    @Bean
    public Advisor dbAdviceAdvisor() { 
    	AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
    	pointcut.setExpression(AOP_POINTCUT_EXPRESSION_DBEXCHANGE);
    	return new DefaultPointcutAdvisor(pointcut, getDBExchangeAdvice());
    }
    
    @Bean
    public ServiceMethodInterceptor getServiceMethodInterceptor() {
    	return new ServiceMethodInterceptor();
    }
    
    @Bean
    public Advisor smAdviceAdvisor() { 
    	AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
    	pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
    	// Reuses the service expression of the transaction advisor, so both advisors apply to the
    	// same methods.
    	return new DefaultPointcutAdvisor(pointcut, getServiceMethodInterceptor());
    }
   
    
    

    
    
}
