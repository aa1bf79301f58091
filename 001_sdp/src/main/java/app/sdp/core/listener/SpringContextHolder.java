package app.sdp.core.listener;

import app.sdp.core.util.SdpStarterUtils;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 功能说明: Spring上下文持有对象
 */
@Component
@WebListener
public class SpringContextHolder implements ApplicationContextAware, ServletContextListener {

    /**
     * Functional Description: After spring starts the IOC container, set the instance for the class
     *
     * @param applicationContext  description: the class to set the applicationContext to
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this once the context is built. From then on static bean lookups through
        // SdpStarterUtils can work.
        SdpStarterUtils.setAppContext(applicationContext);
    }

    /**
     * Functional description: After the spring container is started, put Servletcontext into the class
     *
     * @param servletContextEvent  description: transmission parameters
     */
    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        // The servlet container calls this through @WebListener, separately from the Spring
        // callback above. Code using either value must not assume which one is set first.
        SdpStarterUtils.setServletContext(servletContextEvent.getServletContext());
    }

    /**
     * Functional description: Called when the servlet context is destroyed; nothing to do
     *
     * @param servletContextEvent  description: transmission parameters
     */
    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {

    }
}
