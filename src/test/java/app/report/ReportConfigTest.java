/*
 * Checks how the report configuration loads Excel templates. In the full test context, it reads
 * the ExcelUtils bean's private templates map and expects the files matched by the default
 * pattern. In a separate small context pointed at malformed templates, it expects no ExcelUtils
 * bean and a logged failure message. The second test builds its own context so the bad pattern
 * never reaches the shared one.
 */
package app.report;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.core.report.ExcelUtils;
import app.sdp.core.report.ReportConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ReportConfigTest {

	@Autowired
	private ExcelUtils excelUtils;

	@Test
	void loadsTheTemplatesOfTheDefaultPattern() {
		// The templates map has no getter, so ReflectionTestUtils reads the field; its keys are
		// template file names.
		Map<String, ?> templates = (Map<String, ?>) ReflectionTestUtils.getField(excelUtils, "templates");
		assertThat(templates).containsKeys("user.xml", "order.xml");
	}

	@Test
	void aMalformedTemplateLeavesNoBeanAndLogsTheError(CapturedOutput output) {
		// Only FrameProperties, ReportConfig and property binding are started here, with
		// excel-template overridden to the malformed set.
		new ApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
				.withUserConfiguration(FrameProperties.class, ReportConfig.class)
				.withPropertyValues("sdp.frame.excel-template=classpath:badtemplate/*.xml")
				.run(context -> {
					// getIfAvailable answers null instead of throwing when no bean exists; the
					// call only works on a context that started, so a bad template must not abort
					// start-up.
					assertThat(context.getBeanProvider(ExcelUtils.class).getIfAvailable()).isNull();
					// CapturedOutput holds everything printed during the test, so the message
					// logged while the context started can be checked afterwards.
					assertThat(output).contains("初始化Excel报表导出导出模板失败，可能原因是classpath:badtemplate/*.xml中*.xml模板文件不存在");
				});
	}
}
