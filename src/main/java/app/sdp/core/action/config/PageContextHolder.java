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
	private static ThreadLocal<Object> targetHolder = new ThreadLocal<Object>();
	private static ThreadLocal<BaseDTO<DTO>> targetFormHolder = new ThreadLocal<BaseDTO<DTO>>();
	private static ThreadLocal<String[]>  targetMthodHolder = new ThreadLocal<String[]>();
	
	private static ThreadLocal<R<?, ?>>  responseHolder = new ThreadLocal<R<?, ?>>();
	
	public static void setTarget(Object target) {
		if(null == targetHolder){
			targetHolder = new ThreadLocal<Object>();
		}
		targetHolder.set(target);
    }
	
	public static Object getTarget() {
		if(null == targetHolder){
			targetHolder = new ThreadLocal<Object>();
		}
		// null when this thread never set a target or has cleared it.
		return targetHolder != null ? targetHolder.get() : null;
    }
	
	public static void clearTarget() {
		if(null == targetHolder){
			targetHolder = new ThreadLocal<Object>();
		}
		// remove drops the entry, so a pooled thread does not show this value to its next task.
		targetHolder.remove();
    }
	public static void setTargetForm(BaseDTO<DTO> dto) {
		if(null == targetFormHolder){
			targetFormHolder = new ThreadLocal<BaseDTO<DTO>>();
		}
		targetFormHolder.set(dto);
    }
	
	public static BaseDTO<DTO> getTargetForm() {
		if(null == targetFormHolder){
			targetFormHolder = new ThreadLocal<BaseDTO<DTO>>();
		}
		return targetFormHolder != null ? targetFormHolder.get() : null;
    }
	
	public static void clearTargetForm() {
		if(null == targetFormHolder){
			targetFormHolder = new ThreadLocal<BaseDTO<DTO>>();
		}
		targetFormHolder.remove();
    }

	public static void setTargetMthod(String[] method) {
		if(null == targetMthodHolder){
			targetMthodHolder = new ThreadLocal<String[]>();
		}
		targetMthodHolder.set(method);
    }
	
	public static String[] getTargetMthod() {
		if(null == targetMthodHolder){
			targetMthodHolder = new ThreadLocal<String[]>();
		}
		return targetMthodHolder != null ? targetMthodHolder.get() : null;
    }
	
	public static void clearTargetMthod() {
		if(null == targetMthodHolder){
			targetMthodHolder = new ThreadLocal<String[]>();
		}
		targetMthodHolder.remove();
    }

	/**
	 * Must run on the request thread before anything calls R.success, fail, push, self or baseDTO,
	 * since those read this value.
	 */
	public static void setTargetR(R<?, ?> r) {
		if(null == responseHolder){
			responseHolder = new ThreadLocal<R<?, ?>>();
		}
		responseHolder.set(r);
    }
	
	public static void clearTargetR() {
		if(null == responseHolder){
			responseHolder = new ThreadLocal<R<?, ?>>();
		}
		responseHolder.remove();
    }
	
	public static R<?, ?> getTargetR() {
		if(null == responseHolder){
			responseHolder = new ThreadLocal<R<?, ?>>();
		}
		// null when unset; R's static helpers then throw NullPointerException on put or get.
		return responseHolder != null ? responseHolder.get() : null;
    }
}
