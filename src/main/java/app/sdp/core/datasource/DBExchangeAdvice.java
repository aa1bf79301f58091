/*
 * Spring AOP advice, wired to DAO methods by FrameAdviceInterceptor, that picks the data source
 * per call and runs trigger actuators registered during it. before reads the method's @DB value
 * into DBContextHolder and remembers it in preDatasourceHolder. If a Spring transaction already
 * holds the sqlSessionTemplate's session factory and the key changes, before unbinds that factory
 * and its data source from the thread. afterReturning writes the remembered key back, then takes
 * the insert, update and delete actuators in that order. afterThrowing discards them instead, so
 * all per-thread state is cleared whichever way the call ends.
 */
package app.sdp.core.datasource;

import app.sdp.core.annotations.DB;
import app.sdp.core.service.config.ServiceMethodInterceptor;
import app.sdp.core.trigger.TriggerActuator;
import app.sdp.core.trigger.TriggerTime;
import app.sdp.core.util.SdpStarterUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 实现数据源切换
 */
public class DBExchangeAdvice implements MethodBeforeAdvice,AfterReturningAdvice,ThrowsAdvice {


    private static final Log logger = LogFactory.getLog(DBExchangeAdvice.class);

    /**
     * 临时保存要切的数据源
     */
    protected static final ThreadLocal<String> preDatasourceHolder = new ThreadLocal<String>();
    
    /**
     * Actuators registered for the current thread; afterReturning runs the AFTER ones and then
     * clears these holders, afterThrowing only clears them.
     */
    private static final ThreadLocal<TriggerActuator> insertTriggerHolder = new ThreadLocal<TriggerActuator>();
    private static final ThreadLocal<TriggerActuator> updateTriggerHolder = new ThreadLocal<TriggerActuator>();
    private static final ThreadLocal<TriggerActuator> deleteTriggerHolder = new ThreadLocal<TriggerActuator>();

	/**
	 * Runs only when the advised method returns normally; when it throws, afterThrowing clears
	 * the holders instead.
	 */
	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args,Object target) throws Throwable {

		// 移除
		DBContextHolder.setDatasourceType(preDatasourceHolder.get());
        // Removing it after the copy means a later call without @DB, which never sets this holder,
        // copies back null and leaves the context on the default source.
        preDatasourceHolder.remove();
        
        
        TriggerActuator insert = insertTriggerHolder.get();
        TriggerActuator update = updateTriggerHolder.get();
        TriggerActuator delete = deleteTriggerHolder.get();
        
        // Each actuator goes to ServiceMethodInterceptor first, then an AFTER trigger runs, then
        // its statement handler is destroyed and the holder cleared; a failing trigger does not
        // stop the last two steps, and its exception then fails the DAO call.
        Exception failure = null;
        if(insert!=null){
            //先放入ServiceMethodInterceptor
            ServiceMethodInterceptor.setInsertTriggerHolder(insert);
            //先判断是否为后置触发器，
            if(insert.getTriggerTime()==TriggerTime.AFTER){
                try{
                    insert.excuteTrigger();
                }catch (Exception e){
                    // Only the last failure is kept: if the insert and delete triggers both throw,
                    // the delete exception is rethrown and the insert one is lost.
                    failure = e;
                }
            }
            // Sits outside the time check, so a BEFORE-time actuator also has its handler
            // destroyed and its holder cleared here.
            insert.destroyTriggerStatementHandler();
            //后置处理完后，清除holder
            insertTriggerHolder.remove();
        }
        
        if(update!=null){
            //先放入ServiceMethodInterceptor
            ServiceMethodInterceptor.setUpdateTriggerHolder(update);
            //先判断是否为后置触发器，
            if(update.getTriggerTime()== TriggerTime.AFTER){
                try{
                    // Only the update actuator calls setNewResultSet before excuteTrigger; the
                    // insert and delete actuators go straight to the trigger.
                    update.setNewResultSet();
                    update.excuteTrigger();
                }catch (Exception e){
                    failure = e;
                }
            }
            update.destroyTriggerStatementHandler();
            //后置处理完后，清除holder
            updateTriggerHolder.remove();

        }

        if(delete!=null){
            //先放入ServiceMethodInterceptor
            ServiceMethodInterceptor.setDeleteTriggerHolder(delete);
            //先判断是否为后置触发器，
            if(delete.getTriggerTime()==TriggerTime.AFTER){
                try{
                    delete.excuteTrigger();
                }catch (Exception e){
                    failure = e;
                }
            }
            delete.destroyTriggerStatementHandler();
            //后置处理完后，清除holder
            deleteTriggerHolder.remove();
        }
        
        // Thrown only after all three holders are cleared, so a failing trigger leaves no actuator
        // behind for the thread's next call.
        if(failure!=null) throw failure;
    }

    /**
     * The failed call's triggers do not run: their statement handler is destroyed and the
     * holders are cleared, so the next call on this thread does not take them up.
     */
    public void afterThrowing(Method method, Object[] args, Object target, Throwable ex) {
        // Only the remembered key is dropped; the key before put in DBContextHolder stays in place
        // after a failed call.
        preDatasourceHolder.remove();
        for(ThreadLocal<TriggerActuator> holder : Arrays.asList(insertTriggerHolder, updateTriggerHolder, deleteTriggerHolder)){
            // Holders with no actuator are still removed, which costs nothing when nothing was
            // set.
            if(holder.get()!=null) holder.get().destroyTriggerStatementHandler();
            holder.remove();
        }
    }


    @Override
    public void before(Method method, Object[] args, Object target) throws Throwable {
    	
        String key = null;
        
        if (method.isAnnotationPresent(DB.class)) {
            DB choDs = method.getAnnotation(DB.class);
            key = resolveDataSourceName(choDs);
        }
 
        // 如果为空的话就是采用默认数据源
        if(key==null){
		  //如果当前不需要进行数据源切换	
		  //把当前数据源都清空，采用默认数据源		
		  if((DBContextHolder.getDatasourceType()!=null) && 
			 
		  TransactionSynchronizationManager.hasResource(((SDPSqlSessionTemplate)
                 SdpStarterUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory()) ) {
		     // Runs only when a key was active and the thread's transaction has the
		     // sqlSessionTemplate's factory bound. Unbinding the factory and then its data source
		     // stops the next session from reusing the connection opened for the previous key. The
		     // log prints the key being left.
		     logger.info("Start switching data sourc to: "+DBContextHolder.getDatasourceType());
		     TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate)
		                 SdpStarterUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory());
		     TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate)
		                 SdpStarterUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource());
		  }
		  // Cleared even outside a transaction, so a method without @DB always runs on the default
		  // source whatever the previous call chose.
		  DBContextHolder.setDatasourceType(null);
		  // Returns before preDatasourceHolder is set, so afterReturning copies back null for this
		  // call.
		  return;
        }
		// 还处于事务中，判断是否进行数据源切换
		if ((!key.equals(DBContextHolder.getDatasourceType())) && 
			 TransactionSynchronizationManager.hasResource(((SDPSqlSessionTemplate)
		                 SdpStarterUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory()) ) {
			
		  // Unbinding happens only when the key differs from the current one: @DB("a") after
		  // @DB("a") keeps the bound session, while @DB("b") after @DB("a") drops it. The log
		  // shows the old key, because the new one is stored below.
		  logger.info("Start switching data sourc to: "+DBContextHolder.getDatasourceType());
		  TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate)
		                 SdpStarterUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory());
		  TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate)
		                 SdpStarterUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource());
		}
		
		 
		
        // 存储数据源名称
        DBContextHolder.setDatasourceType(key);
        // The holder gets the new key rather than the one active before this call, so
        // afterReturning rewrites the same key and the context stays on it after the method
        // returns.
        preDatasourceHolder.set(DBContextHolder.getDatasourceType());
        
    }

    /**
     * 获取需要切换的数据源名称
     * @param ds
     * @return
     */
    private String resolveDataSourceName(DB ds) {
   	 
       // before calls this only after isAnnotationPresent, so ds is not null there; a null ds
       // would give null, which before treats as the default source.
       return (ds == null ? null : ds.value());
      
    }
    
    /**
     * Each holder keeps one actuator per thread, so a second add of the same kind before the DAO
     * call returns replaces the first.
     */
    public static void addInsertTriggerHolder(TriggerActuator actuator) {
        insertTriggerHolder.set(actuator);
    }

    public static void removeInsertTriggerHolder() {
        insertTriggerHolder.remove();
    }


    public static void addUpdateTriggerHolder(TriggerActuator actuator) {
        updateTriggerHolder.set(actuator);
    }

    public static void removeUpdateTriggerHolder() {
        updateTriggerHolder.remove();
    }


    public static void addDeleteTriggerHolder(TriggerActuator actuator) {
        deleteTriggerHolder.set(actuator);
    }

    public static void removeDeleteTriggerHolder() {
        deleteTriggerHolder.remove();
    }
    

    
	/**
	 * These getters return null when nothing was added or after afterReturning or afterThrowing
	 * has cleared the holder.
	 */
	public static TriggerActuator getInsertTriggerHolder() {
		
		return insertTriggerHolder.get();
	}

	public static TriggerActuator getUpdateTriggerHolder() {
		
		return updateTriggerHolder.get();
	}

	public static TriggerActuator getDeleteTriggerHolder() {
		
		return deleteTriggerHolder.get();
	}

	 
}
