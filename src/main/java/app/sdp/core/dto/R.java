package app.sdp.core.dto;

import app.sdp.core.action.config.PageContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description R继承于HashMap
 * @param <K>
 * @param <V>
 */
public class R<K,V> extends HashMap<K,V> implements  Map<K,V>{
    
    @SuppressWarnings("unchecked")
	public static R<Object, Object> success(Object data){
    	R<Object, Object> result = (R<Object, Object>) PageContextHolder.getTargetR();
		result.put("flag", true);
		result.put("code", 200);
		result.put("data", data);
		result.put("msg", data);
		return result;
	}
    
    @SuppressWarnings("unchecked")
	public static R<Object, Object> success(){
		R<Object, Object> result = (R<Object, Object>) PageContextHolder.getTargetR();
		result.put("flag", true);
		result.put("code", 200);
		result.put("data",new HashMap<>(result));
		result.put("msg", "success");
		return result;
	}
    
    @SuppressWarnings("unchecked")
	public static R<Object, Object> fail(Object data){
    	R<Object, Object> result = (R<Object, Object>) PageContextHolder.getTargetR();
		result.put("code", 0);
		result.put("flag", false);
		result.put("data", data);
		result.put("msg", data);
		return result;
	}
    
    @SuppressWarnings("unchecked")
	public static R<Object, Object> fail(){
    	R<Object, Object> result = (R<Object, Object>) PageContextHolder.getTargetR();
		result.put("code", 0);
		result.put("flag", false);
		result.put("data",new HashMap<>(result));
		result.put("msg", "fail");
		return result;
	}
    
    @SuppressWarnings("unchecked")
	public static R<Object, Object> push(Object key,Object value){
		R<Object, Object> result = (R<Object, Object>) PageContextHolder.getTargetR();
		result.put(key,value);
		return result;
	}
    
    @SuppressWarnings("unchecked")
	public static R<Object, Object> self(){
		return (R<Object, Object>) PageContextHolder.getTargetR();
	}
    
    @SuppressWarnings("unchecked")
	public static BaseDTO<DTO> baseDTO(){
		BaseDTO<DTO> result = (BaseDTO<DTO>) PageContextHolder.getTargetR().get("baseDTO");
    	if(result == null){
    		throw new IllegalArgumentException("R.baseDTO must be used in services where paging is a prerequisite");
    	}
    	return result;
    }
}
