/*
 * Keeps a per-thread map of header names to values, which set() fills and FeignRequestHeaderConfig
 * reads. Because the map lives in a TransmittableThreadLocal, it can follow work handed to other
 * threads. remove() clears it for the thread.
 */
package app.sdp.core.feignUtils;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 传递本地请求头信息到下一级 feign 调用
 *
 */
public class RequestHeaderHolder {

    private static final ThreadLocal<Map<String, String>> targetHolder = new TransmittableThreadLocal<>();

    public static Map<String, String> get() {
        return targetHolder.get();
    }

    public static void remove()
    {
        targetHolder.remove();
    }


    public static void set(String key,String value) {
        // Creates the map lazily, so the first set() on a fresh thread or after remove() does not
        // hit null.
        if(RequestHeaderHolder.get()==null){
            targetHolder.set(new HashMap<>());
        }
        RequestHeaderHolder.get().put(key,value);
    }

    /**
     * Precondition: a map must exist on this thread. After remove() and before any set(),
     * targetHolder.get() is null here.
     */
    public static String get(String key) {
       return targetHolder.get().get(key);
    }


    //当使用简单线程池需要先设置接口线程变量
    static {
        // Runs once, on the thread that loads the class, so only that thread starts with an empty
        // map. Other threads start with null.
        targetHolder.set(new HashMap<>());
    }


}
