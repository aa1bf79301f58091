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

/**
 * 功能说明:业务层拦截器，主要是对SDP内置分页插件和触发器切面执行的拦截
 */
public class ServiceMethodInterceptor implements MethodInterceptor, MethodBeforeAdvice, AfterReturningAdvice {
    /**
     * Functional description: Per-thread state shared between the before, around and after-returning advice.
     **/
    // Paging execution cache
    private static final ThreadLocal<String> pageActionHolder = new ThreadLocal<String>();

    // Insert trigger cache
    private static final ThreadLocal<List<TriggerActuator>> insertTriggerHolder = new ThreadLocal<List<TriggerActuator>>();

    // Update trigger cache
    private static final ThreadLocal<List<TriggerActuator>> updateTriggerHolder = new ThreadLocal<List<TriggerActuator>>();

    // Delete trigger cache
    private static final ThreadLocal<List<TriggerActuator>> deleteTriggerHolder = new ThreadLocal<List<TriggerActuator>>();

    /**
     * Functional Description: Proceeds with the method call and, for paging queries,
     * fills the pagination result into the service's BaseDTO
     *
     * @param invocation  description: method call-related
     * @return Object
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Object obj = null;
        // A service called inside another gets its own trigger queues from before(); the outer
        // call's queues are put back when it returns, for the outer afterReturning.
        List<TriggerActuator> outerInsert = insertTriggerHolder.get();
        List<TriggerActuator> outerUpdate = updateTriggerHolder.get();
        List<TriggerActuator> outerDelete = deleteTriggerHolder.get();
        try {
            // Every Throwable from the target, runtime ones included, reaches the caller wrapped
            // in RuntimeException with the original as cause. The paging flag and a PageHelper
            // page that no query used are cleared first, also when before() refused the call.
            obj = invocation.proceed();
        } catch (Throwable e) {
            pageActionHolder.remove();
            com.github.pagehelper.PageHelper.clearPage();
            throw new RuntimeException(e);
        } finally {
            insertTriggerHolder.set(outerInsert);
            updateTriggerHolder.set(outerUpdate);
            deleteTriggerHolder.set(outerDelete);
        }
        // The flag is set only by before(), for methods chosen for paging on this thread.
        if ("PageHelper".equals(pageActionHolder.get())) {
            try {
                if (obj == null) {
                    throw new IllegalArgumentException(
                            "Function return value for paging query on Service must be java.util.List<DTO> or java.util.ArrayList<DTO>");
                }
                if (!(obj instanceof List)) {
                    throw new IllegalArgumentException(
                            "Function return value for paging query on Service must be java.util.List<DTO> or java.util.ArrayList<DTO>");
                }
                // before() already required the target to be a ServiceImpl when it set the flag.
                ServiceImpl serviceImpl = (ServiceImpl) invocation.getThis();
                BaseDTO<DTO> formObject = serviceImpl.getBaseDTO();
                if (obj instanceof List) {
                    formObject.setRecords((List<DTO>) obj);
                    // When the list is PageHelper's Page, the totals come from the paged query.
                    // Otherwise PageInfo derives them from the list alone.
                    PageInfo<DTO> page = new PageInfo<DTO>((List<DTO>) obj);
                    formObject.setTotalPage(new BigDecimal(page.getPages()).intValue());
                    formObject.setTotalRecord(new BigDecimal(page.getTotal()).intValue());
                    formObject.setHasNextPage(page.isHasNextPage());
                    formObject.setHasPreviousPage(page.isHasPreviousPage());
                }
            } finally {
                // Cleared even when the checks above throw, so a later unpaged call on this thread
                // is not filled as a paged one.
                pageActionHolder.remove();
            }
        }
        return obj;
    }

    /**
     * Functional Description: Runs the queued AFTER triggers once the method has returned
     *
     * @param returnValue value returned by the method
     * @param method method running instance(反射MethodInfo)
     * @param args parameters passed in
     * @param target Objects of the implementation class
     */
    @Override
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
        // afterReturning runs only after a normal return. These lists were replaced by before()
        // for this call; invoke() puts back the ones of an enclosing call afterwards.
        List<TriggerActuator> insert_triggers = insertTriggerHolder.get();
        List<TriggerActuator> update_trigger = updateTriggerHolder.get();
        List<TriggerActuator> delete_trigger = deleteTriggerHolder.get();
        // Only AFTER triggers run here. Null entries are skipped, and one trigger failing does not
        // stop the rest; the call then fails with its exception.
        Exception failure = null;
        for (TriggerActuator insert_trigger : insert_triggers) {
            if(insert_trigger == null){
                continue;
            }
            if (insert_trigger.getTriggerTime() == TriggerTime.AFTER) {
                try {
                    insert_trigger.excuteTriggerNonNative();
                } catch (Exception e) {
                    failure = e;
                }
            }
        }
        for (TriggerActuator trigger : update_trigger) {
            if(trigger == null){
                continue;
            }
            if (trigger.getTriggerTime() == TriggerTime.AFTER) {
                try {
                    trigger.excuteTriggerNonNative();
                } catch (Exception e) {
                    failure = e;
                }
            }
        }
        for (TriggerActuator trigger : delete_trigger) {
            if(trigger == null){
                continue;
            }
            if (trigger.getTriggerTime() == TriggerTime.AFTER) {
                try {
                    trigger.excuteTriggerNonNative();
                } catch (Exception e) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Functional Description: Operations executed by the execution method before the execution of the method
     *
     * @param method  description: method running instance(反射MethodInfo)
     * @param args  description: parameters passed in
     * @param target  description: Objects of the implementation class
     */
    @Override
    public void before(Method method, Object[] args, Object target) throws Throwable {
        /*
         * 一、为每次调用重新建立当前线程的触发器队列。
         */
        insertTriggerHolder.set(new ArrayList<TriggerActuator>());
        // Fresh lists on every call keep triggers queued by an earlier call on a reused thread
        // from running again.
        updateTriggerHolder.set(new ArrayList<TriggerActuator>());
        deleteTriggerHolder.set(new ArrayList<TriggerActuator>());

        /*
         * 二、分页执行逻辑处理： method的Page注解识别或者方法名是否包含PageHelper设定的方法
         */
        if (PageContextHolder.getTargetMthod() == null) {
            // An empty array keeps Arrays.asList below from receiving null.
            PageContextHolder.setTargetMthod(new String[] {});
        }

        // Name matching ignores parameters, so every overload with a listed name is paged.
        if (method.isAnnotationPresent(PageHelper.class)
                || Arrays.asList(PageContextHolder.getTargetMthod()).contains(method.getName())) {
            // Without a page target nothing is paged, even for an annotated method.
            if (PageContextHolder.getTarget() != null) {
                pageActionHolder.set("PageHelper");

                // Instances are compared by toString, which with the default Object.toString means
                // class name plus hash code.
                if (PageContextHolder.getTarget() instanceof ServiceImpl
                        && !target.toString().equals(PageContextHolder.getTarget().toString())) {
                    throw new IllegalArgumentException(
                            "Instance error for service set by Page annotation");
                }
                if (target instanceof ServiceImpl) {
                    ServiceImpl serviceImpl = (ServiceImpl) target;
                    BaseDTO<DTO> formObject = serviceImpl.getBaseDTO();
                    if (formObject == null) {
                        throw new IllegalArgumentException(
                                "Form Object Not Exist: adds: Page (\"service instance name\" to the function in Control&Action)");
                    }

                    // 在下列PageHelper.start方法调用后的第一个Mybatis查询就会被进行分页
                    if (formObject.isAutoPagesize()) {
                        // The page number comes from the target DTO, not from formObject itself.
                        com.github.pagehelper.PageHelper
                                .startPage(formObject.getTargetDTO().getCurrentPage(), FrameConstant.pageSize);
                    } else {
                        // With auto off, a size of 0 is rejected; negative sizes are passed on to
                        // startPage unchanged.
                        if (formObject.getPageSize() == 0) {
                            throw new IllegalArgumentException(
                                    "the Page annotations parameter auto value must be true when the page size is 0");
                        }
                        com.github.pagehelper.PageHelper.startPage(formObject.getTargetDTO().getCurrentPage(),
                                formObject.getPageSize() == 0 ? FrameConstant.pageSize : formObject.getPageSize());
                    }
                } else {
                    throw new IllegalArgumentException("Service must inherit the sdp.core.service.ServiceImpl class");
                }
            }
        }
    }

    /**
     * 触发器逻辑：向当前线程的插入触发器队列添加执行器
     *
     * @param insertTrigger insertTrigger
     */
    public static void setInsertTriggerHolder(TriggerActuator insertTrigger) {
        // The list is created on demand, so triggers can be queued even on a thread where before()
        // has not run. Nulls and duplicates are kept.
        if (insertTriggerHolder.get() == null) {
            insertTriggerHolder.set(new ArrayList<TriggerActuator>());
        }
        insertTriggerHolder.get().add(insertTrigger);
    }

    /**
     * 触发器逻辑：向当前线程的更新触发器队列添加执行器
     *
     * @param updateTrigger updateTrigger
     */
    public static void setUpdateTriggerHolder(TriggerActuator updateTrigger) {
        if (updateTriggerHolder.get() == null) {
            updateTriggerHolder.set(new ArrayList<TriggerActuator>());
        }
        updateTriggerHolder.get().add(updateTrigger);
    }

    /**
     * 触发器逻辑：向当前线程的删除触发器队列添加执行器
     *
     * @param deleteTrigger deleteTrigger
     */
    public static void setDeleteTriggerHolder(TriggerActuator deleteTrigger) {
        if (deleteTriggerHolder.get() == null) {
            deleteTriggerHolder.set(new ArrayList<TriggerActuator>());
        }
        deleteTriggerHolder.get().add(deleteTrigger);
    }
}
