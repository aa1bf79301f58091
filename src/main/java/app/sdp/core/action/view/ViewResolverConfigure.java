/*
 * Exposes a JSTL view resolver whose prefix and suffix come from the sdp.frame.mvc properties,
 * falling back to /view/ and .jsp.
 */
package app.sdp.core.action.view;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.view.JstlView;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

/**
 * @Description 视图解析器配置类
 */
@Component
public class ViewResolverConfigure{
	private static final Logger logger = LoggerFactory.getLogger(ViewResolverConfigure.class);
	@Value("${sdp.frame.mvc.prefix:/view/}")
	private String prefix;
	@Value("${sdp.frame.mvc.suffix:.jsp}")
	private String suffix;
	
	@Bean
    public UrlBasedViewResolver createUrlBasedViewResolver(){
		logger.info("Load SpringMVC View Resolution path : "+prefix+" and File suffix :"+suffix);
		UrlBasedViewResolver urlBaseView = new UrlBasedViewResolver();
		// With the defaults, view name "user/list" resolves to "/view/user/list.jsp". The resolver
		// joins prefix, name and suffix as they are, so a prefix without a trailing slash runs
		// straight into the name.
		urlBaseView.setPrefix(prefix);
		urlBaseView.setSuffix(suffix);
		urlBaseView.setViewClass(JstlView.class);
		return urlBaseView;
	}
}
