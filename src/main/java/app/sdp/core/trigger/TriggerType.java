/*
 * Names the kind of statement a trigger fires on, or NOTRIGGER, each with an int code from Types,
 * and looks a constant up by its code.
 */
package app.sdp.core.trigger;

import java.util.HashMap;
import java.util.Map;

public enum TriggerType {
    
    DELETE(Types.DELETE),
    UPDATE(Types.UPDATE),
    NOTRIGGER(Types.NOTRIGGER),
    INSERT(Types.INSERT);

    public final int TYPE_CODE;

    private TriggerType(int code){
        this.TYPE_CODE=code;
    }
    private static Map<Integer, TriggerType> codeLookup = new HashMap<Integer, TriggerType>();
    static{
        for(TriggerType type : TriggerType.values()){
          // All four codes differ, so each constant gets its own entry.
          codeLookup.put(type.TYPE_CODE,type);
        }
    }
    /**
     * Returns null for an unlisted code.
     */
    public static TriggerType forCode(int code) {
        return codeLookup.get(code);
    }
  
    
}
