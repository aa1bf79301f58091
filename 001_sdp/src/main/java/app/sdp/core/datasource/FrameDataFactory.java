/*
 * Spring component that copies the configured page size into a static FrameConstant value. When
 * database support is on, it also starts the MyBatis session manager with the application
 * DataSource.
 */
package app.sdp.core.datasource;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.core.util.FrameConstant;
import app.sdp.core.util.MybatisSessionManager;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class FrameDataFactory {
	private static final Logger logger = LoggerFactory.getLogger(FrameDataFactory.class);
	@Resource
	private FrameProperties frameProperties;
	
	@Bean
	public FrameConstant initFrameContants() {
		FrameConstant frameContants = new FrameConstant();
		// This writes a static field, so the page size applies across the whole application, not
		// just to the returned bean.
		FrameConstant.pageSize = frameProperties.getPageSize();
		return frameContants ;
	}
	
	/**
	 * There are two checks: the property condition decides whether the bean is registered, and
	 * getSupportDatabase still returns null when that flag reads false.
	 */
	@ConditionalOnProperty(name = {"sdp.frame.support-database"}, havingValue = "true")
	@Bean("dataFactory")
	public FrameDataFactory initFrameDataFactory(DataSource dataSource) {
		try {
			if (!frameProperties.getSupportDatabase())
				return null;
			FrameDataFactory frameDataFactory = new FrameDataFactory();
			MybatisSessionManager.initMybatisSessionManager(dataSource);
			return frameDataFactory;
		} catch (Exception e) {
			// Any setup failure is wrapped as unchecked, so creating the bean fails.
			throw new RuntimeException(e);
		}
	}
}
