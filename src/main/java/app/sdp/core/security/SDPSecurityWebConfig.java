/*
 * When the same property is "true", registers a RequestHandlerInterceptor for all Spring MVC
 * request paths, in addition to the servlet filter configured elsewhere in this package.
 */
package app.sdp.core.security;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**   
 *   
 * Description: web 拦截器配置类 
 */
@Configuration
@ConditionalOnMissingClass
@ConditionalOnProperty(name="sdp.frame.support-sign-security", havingValue="true")
public class SDPSecurityWebConfig implements WebMvcConfigurer{
	
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		
		registry.addInterceptor(new RequestHandlerInterceptor()).
		addPathPatterns("/**");
	}
}
