package app.sdp.core.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description P继承于HashMap,Page的缩写
 * @param <K>
 * @param <V>
 */
public class P<K,V> extends HashMap<K,V> implements  Map<K,V>{
    public P(){
        // Behaves exactly as an empty HashMap; only the type differs.
        super();
    }
}
