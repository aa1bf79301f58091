/*
 * Registers the signature-checking filter for every URL when sdp.frame.support-sign-security is
 * "true". The bean method adds /sdp/toolcode to the whitelist read from sdp.frame.allow-api-list.
 * It then passes that list, the flag and the key reader to the filter's constructor.
 */
package app.sdp.core.security;

import app.sdp.core.security.conf.RSAKeyReader;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**   
 *   
 * Description:  启动服务端安全签名校验配置类
 */
@Configuration
@ConditionalOnMissingClass
@ConditionalOnProperty(name="sdp.frame.support-sign-security", havingValue="true") 
public class SDPSecurityConfig {
	/**
	 * The #{false} default applies only if the property is absent, but this class loads only when
	 * it is "true".
	 */
	@Value("${sdp.frame.support-sign-security:#{false}}")
	private boolean  supportSignSecurity = false;
	
	/**
	 * The paths are comma-separated and must match the filter's normalized path, such as
	 * "/sdp/encrypt". The "," default splits into an empty list.
	 */
	@Value("#{'${sdp.frame.allow-api-list:,}'.split(',')}")
	private List<String>allowApiList;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SDPSecurityConfig.class);
	
	@Autowired
	private RSAKeyReader rsaKeyReader;
	
	@Bean
	public FilterRegistrationBean<SDPSecurityFilter> httpServletRequestReplacedRegistration(){
		LOGGER.info("*****启动服务端安全签名认证******");
		// This path is always exempt from the signature check, whatever the property lists.
		allowApiList.add("/sdp/toolcode");
		
		FilterRegistrationBean<SDPSecurityFilter> registration = new FilterRegistrationBean<>();
		registration.setFilter(new SDPSecurityFilter(supportSignSecurity,allowApiList,rsaKeyReader));
		registration.addUrlPatterns("/*");
		registration.addInitParameter("paramName", "paramValue");
		registration.setName("SDPSecurityFilter");
		// Order 1 places this filter early among the registered filters, so rejected requests stop
		// before later filters run.
		registration.setOrder(1);
		
		return registration;
	}
	
	
}
