/*
 * Static holder for the Spring contexts and servlet context, filled through setters and read from
 * anywhere. getBean looks beans up by name in whichever contexts have been set.
 */
package app.sdp.core.util;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.lang.Nullable;
import org.springframework.web.context.WebApplicationContext;

/**
 * SDP核心框架工具类
 */
public class SdpStarterUtils {

	private static WebApplicationContext webApplicationContext;
	private static ServletContext servletContext;
	private static ApplicationContext appContext;

	public static ApplicationContext getAppContext() {
		return appContext;
	}

	public static void setAppContext(ApplicationContext appContext) {
		SdpStarterUtils.appContext = appContext;
	}

	public static void setCtx(WebApplicationContext ctx) {
		SdpStarterUtils.webApplicationContext = ctx;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String id) {
		T bean = null;
		// When both contexts are set, the appContext result replaces the web context's. If neither
		// is set, null is returned.
		if (webApplicationContext != null) {
			bean = (T) webApplicationContext.getBean(id);
		}
		if (appContext != null) {
			bean = (T) appContext.getBean(id);
		}
		return bean;
	}

	public static void setServletContext(ServletContext sc) {
		SdpStarterUtils.servletContext = sc;
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * 判断该字符串是否为空
	 * 
	 * @param str
	 *            任意对象
	 */
	public static boolean isEmpty(@Nullable Object str) {
		// Only null or a String equal to "" counts as empty, so " " is not.
		return (str == null || "".equals(str));
	}
}
