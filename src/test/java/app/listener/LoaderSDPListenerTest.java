/*
 * Starts LoaderSDPListener on a mock servlet context whose init parameters choose an
 * annotation-based web context and name WebXmlBeans as its configuration. The test then checks
 * that SdpStarterUtils exposes that context's bean and the same servlet context. contextDestroyed
 * runs in finally, so teardown happens even when an assertion fails.
 */
package app.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.sdp.core.listener.LoaderSDPListener;
import app.sdp.core.util.SdpStarterUtils;

import jakarta.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

class LoaderSDPListenerTest {

	/** Not a component: only the listener's context registers it. */
	static class WebXmlBeans {
		@Bean
		String greeting() {
			return "hello from web.xml";
		}
	}

	@Test
	void startsTheWebXmlContextAndKeepsIt() {
		MockServletContext servletContext = new MockServletContext();
		// contextClass and contextConfigLocation are Spring's web init parameters; for an
		// annotation context, a class name serves as the location.
		servletContext.addInitParameter("contextClass", AnnotationConfigWebApplicationContext.class.getName());
		servletContext.addInitParameter("contextConfigLocation", WebXmlBeans.class.getName());
		LoaderSDPListener listener = new LoaderSDPListener();
		ServletContextEvent event = new ServletContextEvent(servletContext);
		listener.contextInitialized(event);
		try {
			// The bean is found only if the listener started the context from these parameters.
			assertEquals("hello from web.xml", SdpStarterUtils.getBean("greeting"));
			assertSame(servletContext, SdpStarterUtils.getServletContext());
		} finally {
			listener.contextDestroyed(event);
		}
	}
}
