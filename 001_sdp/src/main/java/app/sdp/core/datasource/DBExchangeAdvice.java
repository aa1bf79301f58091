/*
 * Spring AOP advice on DAO calls that finishes per-thread trigger actuators registered before the
 * call. Other code registers an insert, update or delete TriggerActuator through the static add
 * methods. On a normal return, afterReturning hands each one to ServiceMethodInterceptor, runs it
 * if its trigger time is AFTER, destroys its statement handler and clears its holder. On an
 * exception, afterThrowing only destroys and clears.
 */
package app.sdp.core.datasource;

import app.sdp.core.service.config.ServiceMethodInterceptor;
import app.sdp.core.trigger.TriggerActuator;
import app.sdp.core.trigger.TriggerTime;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

@SuppressWarnings("all")
public class DBExchangeAdvice implements MethodBeforeAdvice, AfterReturningAdvice, ThrowsAdvice {
	
	/**
	 * There is one slot per operation kind, so a thread holds at most one pending actuator of each
	 * kind, and a second add replaces the first.
	 */
	private static final ThreadLocal<TriggerActuator> insertTriggerHolder = new ThreadLocal<>();
	private static final ThreadLocal<TriggerActuator> updateTriggerHolder = new ThreadLocal<>();
	private static final ThreadLocal<TriggerActuator> deleteTriggerHolder = new ThreadLocal<>();

	/**
	 * This runs only on a normal return. If the DAO call throws, afterThrowing clears the
	 * actuators instead.
	 */
	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target)throws Throwable {
		TriggerActuator insert = insertTriggerHolder.get();
		TriggerActuator update = updateTriggerHolder.get();
		TriggerActuator delete = deleteTriggerHolder.get();
		// Only one failure is kept: if several triggers fail, the last one checked is thrown
		// (delete over update over insert).
		Exception failure = null;
		if (insert != null) {
			// The actuator is handed to the service layer before it runs, so it is still reachable
			// there after this holder is cleared.
			ServiceMethodInterceptor.setInsertTriggerHolder(insert);
			if (insert.getTriggerTime() == TriggerTime.AFTER) {
				// A trigger failure fails the DAO call, once the cleanup below has run.
				try {
					insert.excuteTrigger();
				} catch (Exception e) {
					failure = e;
				}
			}
			// This runs whether or not the trigger threw, because the exception was caught above.
			insert.destroyTriggerStatementHandler();
			insertTriggerHolder.remove();
		}
		if (update != null) {
			ServiceMethodInterceptor.setUpdateTriggerHolder(update);
			if (update.getTriggerTime() == TriggerTime.AFTER) {
				try {
					// Update is the only kind that calls setNewResultSet, just before its AFTER
					// trigger executes.
					update.setNewResultSet();
					update.excuteTrigger();
				} catch (Exception e) {
					failure = e;
				}
			}
			update.destroyTriggerStatementHandler();
			updateTriggerHolder.remove();
		}
		if (delete != null) {
			ServiceMethodInterceptor.setDeleteTriggerHolder(delete);
			if (delete.getTriggerTime() == TriggerTime.AFTER) {
				try {
					delete.excuteTrigger();
				} catch (Exception e) {
					failure = e;
				}
			}
			delete.destroyTriggerStatementHandler();
			deleteTriggerHolder.remove();
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * The failed call's triggers do not run: their statement handler is destroyed and the holders
	 * are cleared, so the next call on this thread does not take them up.
	 */
	public void afterThrowing(Method method, Object[] args, Object target, Throwable ex) {
		// Every holder is removed, even an empty one, so nothing from the failed call carries over
		// to the thread's next call.
		for (ThreadLocal<TriggerActuator> holder : Arrays.asList(insertTriggerHolder, updateTriggerHolder, deleteTriggerHolder)) {
			if (holder.get() != null) {
				holder.get().destroyTriggerStatementHandler();
			}
			holder.remove();
		}
	}

	/**
	 * Nothing needs doing before the call, because actuators are registered through the static add
	 * methods instead.
	 */
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		
	}
	
	/**
	 * These are static so interceptors can register an actuator for the current thread without a
	 * reference to this bean.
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
