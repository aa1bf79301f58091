/*
 * Checks that the UrlBasedViewResolver bean named createUrlBasedViewResolver turns a view name
 * into a JstlView URL by wrapping it in a prefix and suffix. The first test uses the defaults in
 * the full context. The second uses values set through sdp.frame.mvc properties, in a small web
 * context holding only ViewResolverConfigure.
 */
package app.view;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Locale;

import app.sdp.core.action.view.ViewResolverConfigure;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.web.servlet.view.JstlView;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

@SpringBootTest
class ViewResolverConfigureTest {

	/**
	 * The qualifier selects the resolver by its bean name.
	 */
	@Autowired
	@Qualifier("createUrlBasedViewResolver")
	private UrlBasedViewResolver resolver;

	@Test
	void resolvesUnderTheDefaultPrefixAndSuffix() throws Exception {
		// "user/list" becomes "/view/user/list.jsp", with the default prefix "/view/" in front and
		// the suffix ".jsp" after.
		assertThat(resolver.resolveViewName("user/list", Locale.ROOT)).isInstanceOfSatisfying(JstlView.class,
				view -> assertThat(view.getUrl()).isEqualTo("/view/user/list.jsp"));
	}

	@Test
	void resolvesUnderTheConfiguredPrefixAndSuffix() {
		// A separate context keeps the overrides away from the shared one; prefix "/pages/" and
		// suffix ".html" turn "user/list" into "/pages/user/list.html".
		new WebApplicationContextRunner().withUserConfiguration(ViewResolverConfigure.class)
				.withPropertyValues("sdp.frame.mvc.prefix=/pages/", "sdp.frame.mvc.suffix=.html")
				.run(context -> assertThat(context.getBean(UrlBasedViewResolver.class).resolveViewName("user/list", Locale.ROOT))
						.isInstanceOfSatisfying(JstlView.class, view -> assertThat(view.getUrl()).isEqualTo("/pages/user/list.html")));
	}
}
