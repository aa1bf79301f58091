package app.sdp.core.action.config;

import app.sdp.core.dto.BaseDTO;
import app.sdp.core.dto.DTO;
import app.sdp.core.dto.R;

/**
 * @Description 页面执行的上下文环境
 */
public class PageContextHolder {
	/**
	 * Each holder is created once with the class, so no two first calls replace it under each other.
	 * The static field is shared by all threads, and each ThreadLocal keeps one value per thread.
	 */
	private static final ThreadLocal<Object> targetHolder = new ThreadLocal<Object>();
	private static final ThreadLocal<BaseDTO<DTO>> targetFormHolder = new ThreadLocal<BaseDTO<DTO>>();
	private static final ThreadLocal<String[]>  targetMthodHolder = new ThreadLocal<String[]>();
	
	private static final ThreadLocal<R<?, ?>>  responseHolder = new ThreadLocal<R<?, ?>>();
	
	public static void setTarget(Object target) {
		targetHolder.set(target);
    }
	
	public static Object getTarget() {
		// null when this thread never set a target or has cleared it.
		return targetHolder.get();
    }
	
	public static void clearTarget() {
		// remove drops the entry, so a pooled thread does not show this value to its next task.
		targetHolder.remove();
    }
	public static void setTargetForm(BaseDTO<DTO> dto) {
		targetFormHolder.set(dto);
    }
	
	public static BaseDTO<DTO> getTargetForm() {
		return targetFormHolder.get();
    }
	
	public static void clearTargetForm() {
		targetFormHolder.remove();
    }

	public static void setTargetMthod(String[] method) {
		targetMthodHolder.set(method);
    }
	
	public static String[] getTargetMthod() {
		return targetMthodHolder.get();
    }
	
	public static void clearTargetMthod() {
		targetMthodHolder.remove();
    }

	/**
	 * Must run on the request thread before anything calls R.success, fail, push, self or baseDTO,
	 * since those read this value.
	 */
	public static void setTargetR(R<?, ?> r) {
		responseHolder.set(r);
    }
	
	public static void clearTargetR() {
		responseHolder.remove();
    }
	
	public static R<?, ?> getTargetR() {
		// null when unset; R's static helpers then throw NullPointerException on put or get.
		return responseHolder.get();
    }
}
