package app.sdp.core.trigger;

import app.sdp.core.util.SdpStarterUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * SDP触发器初始化器
 */
@Configuration
public class TriggerConfigure {

	private static final Log logger = LogFactory.getLog(TriggerActuator.class);

	/**
	 * When the property is absent, #{null} overwrites the initializer with null, so the list is
	 * re-created below.
	 */
	@Value("${sdp.frame.trigger-list:#{null}}")
	private List<String> triggerList = new ArrayList<>();

	/**
	 * 自定义触发器初始化行为
	 */
	@Bean(name = { "configureTrigger" })
	public TriggerConst initTriggerConst() {
		if (triggerList == null) {
			triggerList = new ArrayList<>();
		}
		// Each entry is a simple class name. Lowering its first letter gives the bean name, so
		// "OrderTrigger" is looked up as "orderTrigger" ("URLTrigger" stays as it is).
		for (String simpleClassName : triggerList) {
			TriggerActuator actuator = (TriggerActuator) SdpStarterUtils
					.getBean(toLowerCaseFirstOne(simpleClassName));
			// getBean returns null only when SdpStarterUtils has no context yet. An unknown name
			// throws from Spring instead.
			if (actuator == null) {
				Exception noExist = new IllegalArgumentException("简单类名" + simpleClassName + "创建的触发器不存在");
				noExist.printStackTrace();
			} else {
				actuator.initialTrigger();
				logger.info("** " + simpleClassName + "触发器初始化成功.");
			}
		}
		return new TriggerConst();
	}

	/**
	 * 转换字符串首字符为小写
	 */
	private String toLowerCaseFirstOne(String s) {
		// As Spring names a bean, a name starting with two capitals, such as URLTrigger,
		// stays as it is.
		if (Character.isLowerCase(s.charAt(0)) || (s.length() > 1 && Character.isUpperCase(s.charAt(1)))) {
			return s;
		} else {
			return Character.toLowerCase(s.charAt(0)) + s.substring(1);
		}
	}

}
