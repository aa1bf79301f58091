/*
 * Spring AOP advice for action methods that sets up per-thread page state before the call and
 * records errors into the response afterwards. Before the call, it always puts a fresh R into
 * PageContextHolder. For methods annotated with Page, it picks the DTO argument to paginate, wraps
 * it in a BaseDTO and applies the page-size rules. It then finds the named service field on the
 * action and passes the form to that service's setForm. afterReturning clears the holders, and
 * afterThrowing writes a failure flag, code 500 and the message into the R.
 */
package app.sdp.core.action.config;

import app.sdp.core.annotations.Page;
import app.sdp.core.dto.BaseDTO;
import app.sdp.core.dto.DTO;
import app.sdp.core.dto.R;
import app.sdp.core.service.ServiceImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

@SuppressWarnings("all")
public class BaseActionAdvise implements MethodBeforeAdvice, AfterReturningAdvice, ThrowsAdvice {
	private static final Log logger = LogFactory.getLog(BaseActionAdvise.class);

	/**
	 * This writes into the R that before created, and leaves every holder in place.
	 */
	public void afterThrowing(Method m, Object[] args, Object target, Exception ex) {
		PageContextHolder.getTargetR().push("flag", false);
		PageContextHolder.getTargetR().push("code", 500);
		PageContextHolder.getTargetR().push("data", ex.getMessage());
		logger.error("[" + m.getName() + "]" + ex.getMessage());
	}

	public void afterReturning(Object returnValue,Method method,Object [] args,Object target)throws Throwable {
		// Cleanup depends on the target being set, which happens only for Page methods. For other
		// methods, the R set in before stays on the thread.
		if(PageContextHolder.getTarget() != null){
			PageContextHolder.clearTarget();
			PageContextHolder.clearTargetForm();
			PageContextHolder.clearTargetR();
		}
	}

	@SuppressWarnings("unchecked")
	public void before(Method method, Object[] args, Object target) throws Throwable {
		PageContextHolder.setTargetR(new R());
		if(method.isAnnotationPresent(Page.class)) {
			Map<String,Object> pageVal = resolvePageValues(method.getAnnotation(Page.class));
			Map<Integer,DTO> formData = new HashMap<>();
			// Keys are argument positions: for (String id, UserDTO form), the map is {1: form}.
			for (int i = 0; i < args.length; i++) {
				if(args[i] instanceof DTO){
					formData.put(i, (DTO)args[i]);
				}
			}
			if(formData.keySet().isEmpty()){
				throw new IllegalArgumentException("Action Function NO DTO Object parameter ：/r/n "
						+ "You must have at least one parameter in this request method that inherits the app.sdp.core.dto.DTO class, or you cannot paginate");
			}
			// A form value of -1 means no position was given, which is allowed only when there is
			// exactly one DTO argument.
			if((int)pageVal.get("form") == -1 && formData.keySet().size() > 1) {
				throw new IllegalArgumentException("Action Function two many DTO parameter,Unable to determine use;/r/n"
						+ "The position number of the form argument in the function must be set");
			}else if((int)pageVal.get("form") == -1 && formData.keySet().size() == 1) {
				Iterator<Integer> keys  = formData.keySet().iterator();
				BaseDTO baseDTO = new BaseDTO(formData.get(keys.next()));
				PageContextHolder.setTargetForm(baseDTO);
				((R)PageContextHolder.getTargetR()).put("baseDTO", baseDTO);
			}
			// An explicit position has to point at a DTO argument. A position past the end of the
			// argument list finds no entry and is rejected the same way.
			if((int)pageVal.get("form") > -1) {
				if(formData.get((int)pageVal.get("form")) != null) {
					BaseDTO baseDTO = new BaseDTO(formData.get((int)pageVal.get("form")));
					PageContextHolder.setTargetForm(baseDTO);
					((R)PageContextHolder.getTargetR()).put("baseDTO", baseDTO);
				}else{
					throw new IllegalArgumentException("The parameter for this ordinal position is not an object of the app.sdp.core.dto.DTO");
				}
			}
			// A nonzero size always wins and turns auto off: size 20 gives a page size of 20. With
			// size 0 and auto false, a form page size of 0 falls back to the DTO's limit. With
			// auto true, only the auto flag is set.
			PageContextHolder.getTargetForm().setAutoPagesize((boolean)pageVal.get("auto"));
			if((int)pageVal.get("size") != 0) {
				PageContextHolder.getTargetForm().setAutoPagesize(false);
				PageContextHolder.getTargetForm().setPageSize((int)pageVal.get("size"));
			}else{
				if(!(boolean)pageVal.get("auto")) {
					PageContextHolder.getTargetForm().setAutoPagesize(false);
					if(PageContextHolder.getTargetForm().getPageSize() == 0)
						PageContextHolder.getTargetForm().setPageSize(PageContextHolder.getTargetForm().getTargetDTO().getLimit());
				}
            }
			// The target holds the service name for now, and is replaced by the service instance
			// below when a name is given.
			PageContextHolder.setTarget(pageVal.get("service"));
			PageContextHolder.setTargetMthod((String[])pageVal.get("method"));
			if(!pageVal.get("service").toString().equals("")) {
				// Only fields declared on the action's own class are searched; inherited fields
				// are not.
				Field[] fields = target.getClass().getDeclaredFields();
				Object serviceTarget = null;
				for (Field field : fields) {
					field.setAccessible(true);
					try {
						// Names are compared ignoring case, and the search stops at the first
						// match even when that field is not a ServiceImpl, which is then rejected
						// below.
						if (field.getName().equalsIgnoreCase(pageVal.get("service").toString())) {
							Object targetTemp = field.get(target);
							if(targetTemp instanceof ServiceImpl){
								serviceTarget = targetTemp;
							}
							break;
						}
					} catch (Exception e) {
					}
				}
				if (serviceTarget == null) {
					throw new IllegalArgumentException("Page annotations parameter ： The service instance must inherit the class of the app.core.service.ServiceImpl");
				}
				// This takes the first method named setForm found up the class chain, whatever its
				// parameters are.
				Method setForm = findUniqueMethod(serviceTarget.getClass(), "setForm");
				try {
					setForm.invoke(serviceTarget, PageContextHolder.getTargetForm());
				} catch (Exception e) {
					throw new RuntimeException("Action function paging annotation parameter setting error", e);
				}
				PageContextHolder.setTarget(serviceTarget);
			}
		}
	}

	/**
	 * The service name comes from service when that is set, otherwise from value, otherwise it is
	 * the empty string. form, auto, size and method are copied as they are.
	 */
	private Map<String,Object> resolvePageValues(Page page) {
		Map<String,Object> pageVal = new HashMap<>();
		if(page != null) {
			if (!"".equals(page.value())) {
				pageVal.put("service", page.value());
			}
			if (!"".equals(page.service())) {
				pageVal.put("service", page.service());
			}
			if ("".equals(page.value()) && "".equals(page.service())) {
				pageVal.put("service", "");
			}
			pageVal.put("form", page.form());
			pageVal.put("auto", page.auto());
			pageVal.put("size", page.size());
			pageVal.put("method", page.method());
		}
		return pageVal;
	}

	/**
	 * The search walks from the class up through its superclasses and checks each one's declared
	 * methods, so a non-public setForm is found too. It returns null when no class in the chain
	 * declares one.
	 */
	private static Method findUniqueMethod(Class<?> clazz, String name) {
		Class<?> searchType = clazz;
		while (searchType != null) {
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
