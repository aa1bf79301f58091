/*
 * Builds the Spring ExcelUtils bean from the Excel template location in FrameProperties, which
 * Spring injects before this bean method runs. The location is a resource pattern that is resolved
 * to every matching resource, and all of them are passed to ExcelUtils together.
 */
package app.sdp.core.report;

import app.sdp.core.envprop.FrameProperties;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

//Excel报表模板配置
@Configuration
public class ReportConfig {
	private static final Logger logger = LoggerFactory.getLogger(ReportConfig.class);
	@Resource
	private FrameProperties frameProperties;

	@Bean
    public ExcelUtils initExcelUtils() throws Exception {
		ExcelUtils excelUtils=null;
		// Any failure is logged and swallowed, so startup continues. The method then returns null,
		// as it also does when excelTemplate is null.
		try {

			if(frameProperties.getExcelTemplate()!=null){
				// Because the setting is a pattern, one value can match several template files,
				// for example many *.xml files on the classpath.
				excelUtils = new ExcelUtils(
						new PathMatchingResourcePatternResolver()
								.getResources(frameProperties.getExcelTemplate()));
				logger.info("SDP框架Excel报表导出导入配置成功，路径"+frameProperties.getExcelTemplate());
			}else{
				logger.info("SDP框架Excel报表导出配置失败，缺少*.xml模板文件classpath");
			}
		}catch (Exception e){
			logger.error("初始化Excel报表导出导出模板失败，可能原因是"+frameProperties.getExcelTemplate()+"中*.xml模板文件不存在", e);
		}
		return excelUtils;
	}

}
