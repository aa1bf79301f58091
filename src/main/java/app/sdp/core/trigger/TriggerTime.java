/*
 * Names when a trigger runs, BEFORE or AFTER, and maps each int code from Types back to its
 * constant.
 */
package app.sdp.core.trigger;

import java.util.HashMap;
import java.util.Map;

public enum TriggerTime {

    AFTER(Types.AFTER),
    BEFORE(Types.BEFORE);
    public final int TYPE_CODE;
    private TriggerTime(int code) {
        this.TYPE_CODE = code;
    }
    private static Map<Integer, TriggerTime> codeLookup = new HashMap<Integer, TriggerTime>();
    static {
        for (TriggerTime type : TriggerTime.values()) {
            // Filled once when the enum loads; the two codes differ, so no entry overwrites
            // another.
            codeLookup.put(type.TYPE_CODE, type);
        }
    }
    /**
     * Returns null for any other code.
     */
    public static TriggerTime forCode(int code) {
        return codeLookup.get(code);
    }

}
