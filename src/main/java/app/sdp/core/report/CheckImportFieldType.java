/*
 * Pairs each import check with an int code taken from Types, and maps codes back to constants
 * through a table filled once when the enum class initializes.
 */
package app.sdp.core.report;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：SDP框架实现的EXCEL验证常量定义
 */
public enum CheckImportFieldType {
    CHECKDATE(Types.checkDate),
    CHECKEMAIL(Types.checkEmail),
    CHECKMOBILE(Types.checkMobile),
    CHECKIDENTITYCARD(Types.checkIdentityCard),
    CHECKISNULL(Types.checkIsNull),
    CHECKISNUMERIC(Types.checkIsNumeric);


    public final int TYPE_CODE;
    private static Map<Integer, CheckImportFieldType> codeLookup
            = new HashMap<Integer, CheckImportFieldType>();

    static {
        for (CheckImportFieldType type : CheckImportFieldType.values()) {
            // If two constants share a code, the later one overwrites the earlier here.
            codeLookup.put(type.TYPE_CODE, type);
        }
    }

    CheckImportFieldType(int code) {
        this.TYPE_CODE = code;
    }

    /**
     * Functional Description: Look up the constant name from the number constant
     *
     * @param code description: constant number
     */
    public static CheckImportFieldType forCode(int code) {
        // Returns null for a code that no constant carries.
        return codeLookup.get(code);
    }
}
