/*
 * Keeps Spring and servlet contexts in static fields that its setters fill and every caller
 * shares, and looks beans up by name from them.
 */
package app.sdp.core.util;

import jakarta.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.lang.Nullable;
import org.springframework.web.context.WebApplicationContext;

/**
 * 存放全局变量
 */

public class SdpStarterUtils {



    private static WebApplicationContext webApplicationContext;

    private static ServletContext servletContext;

    private static ApplicationContext appContext;


    public static ApplicationContext getAppContext()
    {
        return appContext;
    }
    
    public static void setAppContext(ApplicationContext context)
    {
        appContext = context;
    }

    public static void setCtx(WebApplicationContext ctx){
        webApplicationContext = ctx;
    }



    /**
     * When both contexts are set, both are queried and the application context's bean wins; with
     * neither set, getBean("userDAO") returns null rather than failing.
     */
    public static <T> T getBean(String beanId){
        T bean = null;
        if(webApplicationContext!=null){
            bean = (T) webApplicationContext.getBean(beanId);
        }
        //appContext 存在时以其结果为准
        if(appContext!=null){
            bean = (T) appContext.getBean(beanId);
        }

        return bean;
    }
    public static void setServletContext(ServletContext servletCtx){
        servletContext = servletCtx;

    }

    public static ServletContext getServletContext() {
        return servletContext;
    }






    /**
     * Only null or a String equal to "" counts as empty, so " " returns false.
     */
    public static boolean isEmpty(@Nullable Object str) {

        if(str== null || "".equals(str)){
            return true;
        }
        return false;
    }
}
