/*
 * Extends Spring's root-context loader so that, once the web application context exists, both it
 * and the ServletContext are stored in SdpStarterUtils for static access.
 */
package app.sdp.core.listener;

import app.sdp.core.util.SdpStarterUtils;

import jakarta.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 启动Spring上下文后，将上下文和ServletContext保存到SdpStarterUtils
 */
@Deprecated
public class LoaderSDPListener extends ContextLoaderListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// The parent call must run first because it creates the context;
		// getRequiredWebApplicationContext throws IllegalStateException if none is registered.
		super.contextInitialized(event);

		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext());
		SdpStarterUtils.setCtx(ctx);
		SdpStarterUtils.setServletContext(event.getServletContext());
	}
}
