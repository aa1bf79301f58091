/*
 * Holds every registered trigger in one static map shared by the whole application. setTrigger
 * fills the map, and getTrigger and getTriggerTime read it. Keys are "table|type"; values are
 * "beanName|time". Each reader splits the value on "|" to pull out one part.
 */
package app.sdp.core.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 触发器常量;
 *
 */
public class TriggerConst {

    private static final Map<String, String> triggerMaps = new HashMap<>();

    /**
     * 设置触发器对象
     */
    public static void setTrigger(String key, String actuatorName, String table, TriggerType triggerType) throws IllegalArgumentException  {
        Set<String> keys = triggerMaps.keySet();
        // The duplicate check comes first, so re-registering any existing key fails even before
        // the NOTRIGGER type is examined.
        if (!keys.contains(key)) {
            if (triggerType == TriggerType.NOTRIGGER) {
                throw new IllegalArgumentException("表" + table + "上的触发器的类型必须是INSERT、DELETE、UPDATE");
            } else {
                triggerMaps.put(key, actuatorName);
            }
        } else {
            StringBuffer excepStr = new StringBuffer();
            excepStr.append("表").append(table).append(triggerType).append("类型的触发器已经存在，不能重复创建");
            throw new IllegalArgumentException(excepStr.toString());
        }
    }

    /**
     * 获取触发器的简单类名
     */
    public static String getTrigger(String key) {
        String actuatorName = triggerMaps.get(key);
        if (actuatorName != null) {
            // A value of "orderTrigger|BEFORE" yields "orderTrigger". An unregistered key returns
            // null.
            String[] args = actuatorName.split("\\|");
            actuatorName = args[0];
        }
        return actuatorName;
    }

    /**
     * 获取触发器的执行时机
     */
    public static TriggerTime getTriggerTime(String key) {
        // The result falls back to AFTER when the key is unregistered or the stored time is
        // anything other than "BEFORE".
        TriggerTime time = TriggerTime.AFTER;
        String actuatorName = triggerMaps.get(key);
        if (actuatorName != null) {
            String[] args = actuatorName.split("\\|");
            if (args[1].equals("BEFORE")) {
                time = TriggerTime.BEFORE;
            }
        }
        return time;
    }

    public static Map<String, String> getTriggerMaps() {
        // Returns the live map itself, so changes a caller makes alter the registry.
        return triggerMaps;
    }

}
