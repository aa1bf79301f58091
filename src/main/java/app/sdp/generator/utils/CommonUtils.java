package app.sdp.generator.utils;

import app.sdp.core.util.ReflectUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 代码生成工具方法：服务名、包名缺省值、命名转换与字段类型转换
 */
public class CommonUtils {

    /**
     * The request's service name, or the application's name when the request gives none.
     */
    public static String serviceName(GeneralBuilderDto dto, String appName) {
        return StringUtils.isBlank(dto.getServiceName()) ? appName : dto.getServiceName();
    }

    public static String fromNullToStr(String str) {
        return str == null ? "" : str;
    }

    public static String entityPackages(GeneralBuilderDto dto) {
        return StringUtils.isBlank(dto.getDtoPackages()) ? "app.dto" : dto.getDtoPackages();
    }

    public static String mapperPackages(GeneralBuilderDto dto) {
        return StringUtils.isBlank(dto.getMapperPackages()) ? "app.dao" : dto.getMapperPackages();
    }

    public static String servicePackages(GeneralBuilderDto dto) {
        return StringUtils.isBlank(dto.getServicePackages()) ? "app.service" : dto.getServicePackages();
    }

    public static String controllerPackages(GeneralBuilderDto dto) {
        return StringUtils.isBlank(dto.getControllerPackages()) ? "app.action" : dto.getControllerPackages();
    }

    /**
     * UserInfo gives userInfo.
     */
    public static String lowerName(String name) {
        return StringUtils.uncapitalize(name);
    }

    /**
     * user_id gives UserId: the camel name with its first letter raised, as in the getter Lombok
     * makes for that field, and the class stem made from a table name.
     */
    public static String capitalName(String name) {
        return StringUtils.capitalize(ReflectUtil.camelName(name));
    }

    /**
     * The Java type of a column's SQL type; unknown types are read as String.
     */
    public static Class<?> changeType(String sqlType) {
        switch (sqlType.toLowerCase()) {
            case "bigint":
                return Long.class;
            case "int":
            case "integer":
            case "mediumint":
            case "smallint":
            case "tinyint":
                return Integer.class;
            case "bit":
            case "boolean":
                return Boolean.class;
            case "float":
                return Float.class;
            case "double":
                return Double.class;
            case "decimal":
            case "numeric":
                return BigDecimal.class;
            case "date":
            case "datetime":
            case "timestamp":
            case "time":
                return Date.class;
            case "blob":
            case "longblob":
            case "binary":
            case "varbinary":
                return byte[].class;
            default:
                return String.class;
        }
    }
}
