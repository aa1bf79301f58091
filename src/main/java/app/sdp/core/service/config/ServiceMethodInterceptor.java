/*
 * Spring AOP advice around service methods that keeps, per thread, lists of trigger actuators and
 * a paging flag. before() gives each call fresh insert, update and delete lists. When the method
 * has @PageHelper or is named in PageContextHolder's target methods, and a page target is set,
 * before() also starts a PageHelper page from the service's BaseDTO and sets the flag. The static
 * setters add actuators to the current thread's lists, and afterReturning() runs those timed
 * AFTER. invoke() puts the outer call's lists back after the call; when the flag is set, it also
 * copies page figures from the returned List into the service's BaseDTO.
 */
package app.sdp.core.service.config;

import app.sdp.core.action.config.PageContextHolder;
import app.sdp.core.annotations.PageHelper;
import app.sdp.core.dto.BaseDTO;
import app.sdp.core.dto.DTO;
import app.sdp.core.service.ServiceImpl;
import app.sdp.core.trigger.TriggerActuator;
import app.sdp.core.trigger.TriggerTime;
import app.sdp.core.util.FrameConstant;

import com.github.pagehelper.PageInfo;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

public class ServiceMethodInterceptor implements MethodInterceptor,MethodBeforeAdvice,AfterReturningAdvice {
	/**
	 * Holds "PageHelper" from before() until invoke() has filled the BaseDTO; invoke() removes it
	 * on success, on its own checks failing, and when the call throws.
	 */
	private static final ThreadLocal<String> pageActionHolder = new ThreadLocal<String>();
	/**
	 * One list per operation per thread, shared with the static setters; null until before() or a
	 * setter creates it.
	 */
	private static final ThreadLocal<List<TriggerActuator>> insertTriggerHolder = new ThreadLocal<List<TriggerActuator>>();
	private static final ThreadLocal<List<TriggerActuator>> updateTriggerHolder = new ThreadLocal<List<TriggerActuator>>();
	private static final ThreadLocal<List<TriggerActuator>> deleteTriggerHolder = new ThreadLocal<List<TriggerActuator>>();

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = null;
		// A service called inside another gets its own trigger lists from before(); the outer
		// call's lists are put back when it returns, for the outer afterReturning.
		List<TriggerActuator> outerInsert = insertTriggerHolder.get(), outerUpdate = updateTriggerHolder.get(), outerDelete = deleteTriggerHolder.get();
		try {
			result = invocation.proceed();	
		}catch (Throwable e) {
			// Every failure, checked or unchecked, reaches callers wrapped in a new
			// RuntimeException with the original as cause. The paging flag is cleared first, as
			// below, also when before() itself refused the call, and so is a PageHelper page that
			// no query used.
			pageActionHolder.remove();
			com.github.pagehelper.PageHelper.clearPage();
			throw new RuntimeException(e);
		}finally{
			// For a top-level call the saved values are null, so the lists are reset to null and
			// the next before() or setter starts a new list.
			insertTriggerHolder.set(outerInsert);
			updateTriggerHolder.set(outerUpdate);
			deleteTriggerHolder.set(outerDelete);
		}
		//分页设置
		if("PageHelper".equals(pageActionHolder.get())){
			try{
				// Null and non-List results are rejected here; the finally block still clears the
				// flag.
				if(result == null){
					throw new IllegalArgumentException("Function return value for paging query on Service must be java.util.List<DTO> or java.util.ArrayList<DTO>");
				}
				if(!(result instanceof List)){
					throw new IllegalArgumentException("Function return value for paging query on Service must be java.util.List<DTO> or java.util.ArrayList<DTO>");
				}
				ServiceImpl<DTO> service = (ServiceImpl<DTO>) invocation.getThis();
				BaseDTO<DTO> baseDTO = service.getBaseDTO();			
				if(result instanceof List){
					baseDTO.setRecords((List<DTO>)result);
					// PageInfo reads the page totals that PageHelper attached to the returned
					// list.
					PageInfo<DTO> page = new PageInfo<DTO>((List<DTO>)result);
					baseDTO.setTotalPage(page.getPages());
					// getTotal() is a long; intValue() keeps only its low 32 bits, as a
					// long-to-int cast does.
					baseDTO.setTotalRecord(new BigDecimal(page.getTotal()).intValue());
					baseDTO.setHasNextPage(page.isHasNextPage());
					baseDTO.setHasPreviousPage(page.isHasPreviousPage());
					// Current page and limit come from the target DTO, not from PageInfo.
					baseDTO.setCurrentPage(baseDTO.getTargetDTO().getCurrentPage());
					baseDTO.setLimit(baseDTO.getTargetDTO().getLimit());
				}
			}catch(Exception e){
				// Rethrown unchanged, unlike failures from proceed(), which are wrapped.
				throw e;
			}finally{
				pageActionHolder.remove();
			}
		}
		return result;
	}
	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
		
		// Precondition: before() or a static setter must already have set these lists on this
		// thread, or the loops below cannot iterate.
		List<TriggerActuator> insertList = insertTriggerHolder.get();
		List<TriggerActuator> updateList = updateTriggerHolder.get();
		List<TriggerActuator> deleteList = deleteTriggerHolder.get();
		Exception failure = null;
		for(TriggerActuator insertActuator : insertList){
			// Null entries and actuators not timed AFTER are skipped.
			if(insertActuator != null && insertActuator.getTriggerTime() == TriggerTime.AFTER){
				// One failing trigger does not stop the rest; the call then fails with its exception.
				try{
					insertActuator.excuteTriggerNonNative();
				}catch(Exception e){
					failure = e;
				}
			}
		}
		for(TriggerActuator updateActuator : updateList){
			if(updateActuator != null && updateActuator.getTriggerTime() == TriggerTime.AFTER){
				try{
					updateActuator.excuteTriggerNonNative();
				}catch(Exception e){ failure = e; }
			}
		}
		for(TriggerActuator deleteActuator : deleteList){
			if(deleteActuator != null && deleteActuator.getTriggerTime()  == TriggerTime.AFTER){
				try{
					deleteActuator.excuteTriggerNonNative();
				}catch(Exception e){ failure = e; }
			}
		}
		// Only the last failure is thrown. Example: if an insert trigger and a delete trigger both
		// fail, the caller sees the delete trigger's exception.
		if(failure != null) throw failure;
	}
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		// These replace any lists already present; invoke() saved the outer call's lists before
		// proceeding.
		insertTriggerHolder.set(new ArrayList<TriggerActuator>());
		updateTriggerHolder.set(new ArrayList<TriggerActuator>());
		deleteTriggerHolder.set(new ArrayList<TriggerActuator>());
		// Keeps the array non-null so Arrays.asList below always has something to wrap.
		if(PageContextHolder.getTargetMthod()==null)  PageContextHolder.setTargetMthod(new String[]{});
		if((method.isAnnotationPresent(PageHelper.class)
			|| Arrays.asList(PageContextHolder.getTargetMthod()).contains(method.getName()))
			&& PageContextHolder.getTarget() !=null) {
			// The flag is set before the checks below, so a failed check still leaves it set until
			// invoke() clears it.
			pageActionHolder.set("PageHelper");
			if(PageContextHolder.getTarget() instanceof ServiceImpl<?>){
				// The service instance is matched to the page target by comparing toString()
				// values.
				if(!target.toString().equals(PageContextHolder.getTarget().toString())){
					throw new IllegalArgumentException("Instance error for service set by Page annotation");
				}
			}
			ServiceImpl<DTO> service;
			if(target instanceof ServiceImpl<?>){
				service = (ServiceImpl<DTO>)target;
			}else{
				throw new IllegalArgumentException("Service must inherit the sdp.core.service.ServiceImpl class");
			}
			BaseDTO<DTO> baseDTO = service.getBaseDTO();
			if(baseDTO == null){
				throw new IllegalArgumentException("Form Object Not Exist: adds: Page (\"service instance name\" to the function in Control&Action)");
			}
			// With auto page size the page length is FrameConstant.pageSize. Otherwise the DTO's
			// own page size is used and must be non-zero; for example, currentPage 3 with pageSize
			// 20 starts page 3 of 20 rows.
			if(baseDTO.isAutoPagesize()){
				com.github.pagehelper.PageHelper.startPage(baseDTO.getTargetDTO().getCurrentPage(), FrameConstant.pageSize);
			}else{
				if(baseDTO.getPageSize()==0) throw new IllegalArgumentException("the Page annotations parameter auto value must be true when the page size is 0");
				com.github.pagehelper.PageHelper.startPage(baseDTO.getTargetDTO().getCurrentPage(), baseDTO.getPageSize() == 0 ? FrameConstant.pageSize : baseDTO.getPageSize());
			}
		}
	}
	
	/**
	 * Creates the list when none exists. An actuator added outside an advised call stays until
	 * before() replaces the list or invoke() restores the outer one.
	 */
	public static void setInsertTriggerHolder(TriggerActuator actuator){
		if(insertTriggerHolder.get() == null){
			insertTriggerHolder.set(new ArrayList<TriggerActuator>());
		}
		insertTriggerHolder.get().add(actuator);
	}
	public static void setUpdateTriggerHolder(TriggerActuator actuator) {
		if(updateTriggerHolder.get() == null){
			updateTriggerHolder.set(new ArrayList<TriggerActuator>());
		}
		updateTriggerHolder.get().add(actuator);
	}
	public static void setDeleteTriggerHolder(TriggerActuator actuator) {
		if(deleteTriggerHolder.get() == null){
			deleteTriggerHolder.set(new ArrayList<TriggerActuator>());
		}
		deleteTriggerHolder.get().add(actuator);
	}
	

}
