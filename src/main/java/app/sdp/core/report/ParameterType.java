package app.sdp.core.report;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：SDP框架常量定义枚举
 */
public enum ParameterType {
    VARIABLE(Types.variable),
    FIELD(Types.field);

    public final int TYPE_CODE;
    private static Map<Integer, ParameterType> codeLookup
            = new HashMap<Integer, ParameterType>();

    static {
        for (ParameterType type : ParameterType.values()) {
            // Codes must stay distinct, or a later constant hides an earlier one.
            codeLookup.put(type.TYPE_CODE, type);
        }
    }

    ParameterType(int code) {
       this.TYPE_CODE = code;
    }

    /**
     * Functional Description: Look up the constant name from the number constant
     *
     * @param code description: constant number
     */
    public static ParameterType forCode(int code) {
        // Returns null for unknown codes, e.g. forCode(-3).
        return codeLookup.get(code);
    }
}
