package app.sdp.core.listener;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.annotation.WebListener;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Registered both as a Spring bean and as a servlet listener, so Spring and the servlet container
 * each call into this class.
 */
@Component
@WebListener
public class SpringContextHolder implements ApplicationContextAware,ServletContextListener {

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		throw new Error("Unresolved compilation problem: \n\tThe method setApplicationContext(ApplicationContext) of type SpringContextHolder must override a superclass method\n");
	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		throw new Error("Unresolved compilation problem: \n\tThe method contextInitialized(ServletContextEvent) of type SpringContextHolder must override a superclass method\n");
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		throw new Error("Unresolved compilation problem: \n\tThe method contextDestroyed(ServletContextEvent) of type SpringContextHolder must override a superclass method\n");
	}
}
