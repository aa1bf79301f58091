package app.sdp.core.util;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 反射与命名工具
 */
public class ReflectUtil {

	/**
	 * Examples: "USER_NAME" gives "userName", "_a__b_" gives "aB", "UserID" gives "userID"
	 * (only the first letter changes), null or empty gives "".
	 */
	public static String camelName(String name) {
		StringBuilder result = new StringBuilder();
		// 快速检查
		if (name == null || name.isEmpty()) {
			// 没必要转换
			return "";
		} else if (!name.contains("_")) {
			// 不含下划线，仅将首字母小写
			return name.substring(0, 1).toLowerCase(Locale.ENGLISH) + name.substring(1);
		}
		// 用下划线将原始字符串分割
		String camels[] = name.split("_");
		for (String camel :  camels) {
			// 跳过原始字符串中开头、结尾的下换线或双重下划线
			if (camel.isEmpty()) {
				continue;
			}
			// 处理真正的驼峰片段
			if (result.length() == 0) {
				// 第一个驼峰片段，全部字母都小写
				result.append(camel.toLowerCase(Locale.ENGLISH));
			} else {
				// 其他的驼峰片段，首字母大写
				result.append(camel.substring(0, 1).toUpperCase());
				result.append(camel.substring(1).toLowerCase(Locale.ENGLISH));
			}
		}
		return result.toString();
	}

	/**
	 * Reads the named field, declared on the object's class or on one of its superclasses, even
	 * when it is private. Returns null when no class in the chain declares it.
	 */
	public static Object getFieldValue(Object obj, String fieldName) throws IllegalAccessException {
		for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(obj);
			} catch (NoSuchFieldException e) {
				// declared higher up the chain, if at all
			}
		}
		return null;
	}
}
