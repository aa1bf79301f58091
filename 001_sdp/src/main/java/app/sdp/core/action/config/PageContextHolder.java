/*
 * Keeps per-thread state for paginated action calls: a page target, the wrapped form DTO, a
 * method-name array and the response object. Each value lives in its own ThreadLocal, so it stays
 * set until the matching clear method runs, and a reused thread can otherwise see the previous
 * request's values.
 */
package app.sdp.core.action.config;

import app.sdp.core.dto.BaseDTO;
import app.sdp.core.dto.DTO;
import app.sdp.core.dto.R;

public class PageContextHolder {
	/**
	 * Holds the service name from the page annotation at first, then the resolved service instance
	 * once BaseActionAdvise finds it on the action.
	 */
	private static final ThreadLocal<Object> targetHolder = new ThreadLocal<>();
	private static final ThreadLocal<BaseDTO<DTO>> targetFormHolder = new ThreadLocal<>();
	private static final ThreadLocal<String[]> targetMthodHolder = new ThreadLocal<>();
	private static final ThreadLocal<R<?,?>> responseHolder = new ThreadLocal<>();
	
	public static void setTarget(Object target) {
		targetHolder.set(target);
	}

	public static Object getTarget() {
		Object value = targetHolder.get();
		return value;
	}
	
	public static void clearTarget() {
		targetHolder.remove();
	}

	public static void setTargetForm(BaseDTO<DTO> form) {
		targetFormHolder.set(form);
	}

	public static BaseDTO<DTO> getTargetForm() {
		return targetFormHolder.get();
	}
	
	public static void clearTargetForm() {
		targetFormHolder.remove();
	}
	
	public static void setTargetMthod(String[] mehtod) {
		targetMthodHolder.set(mehtod);
	}

	public static String[] getTargetMthod() {
		return targetMthodHolder.get();
	}
	
	public static void clearTargetMthod() {
		targetMthodHolder.remove();
	}
	
	public static void setTargetR(R<?,?> r) {
		responseHolder.set(r);
	}
	
	public static void clearTargetR() {
		responseHolder.remove();
	}
	
	public static R<?,?> getTargetR() {
		return responseHolder.get();
	}
}
