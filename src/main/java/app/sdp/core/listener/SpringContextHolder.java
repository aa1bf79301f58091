/*
 * Registered both as a Spring bean and as a servlet listener, so Spring hands over the
 * ApplicationContext and the servlet container hands over the ServletContext, each copied into
 * SdpStarterUtils; nothing here fixes which callback runs first.
 */
package app.sdp.core.listener;

import app.sdp.core.util.SdpStarterUtils;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.annotation.WebListener;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
@WebListener
public class SpringContextHolder implements ApplicationContextAware,ServletContextListener {

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		SdpStarterUtils.setAppContext(applicationContext);
	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		SdpStarterUtils.setServletContext(servletContextEvent.getServletContext());
	}

	/**
	 * Nothing is cleared on shutdown, so SdpStarterUtils keeps both references after the context
	 * is destroyed.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {

	}
}
