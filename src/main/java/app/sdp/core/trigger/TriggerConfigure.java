/*
 * Initialises every trigger named in the sdp.frame.trigger-list property when the
 * "configureTrigger" bean is built. Each simple class name is turned into its default bean name
 * and looked up through SdpStarterUtils. Then initialTrigger is called on the bean, which is the
 * call TriggerAdvice intercepts when it matches the pointcut. Names with no bean are reported and
 * skipped. The returned TriggerConst carries no state of its own, since its map is static.
 */
package app.sdp.core.trigger;

import app.sdp.core.util.SdpStarterUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 配置所有触发器类的初始化;
 *
 */
@Configuration
public class TriggerConfigure {
    private static final Log logger = LogFactory.getLog(TriggerActuator.class);
    /**
     * The #{null} default leaves the field null when the property is absent, overriding the
     * initializer; hence the null check below.
     */
    @Value("${sdp.frame.trigger-list:#{null}}")
    private List<String> triggerList = new ArrayList<>();

    /**
     * 初始化触发器
     */
    @Bean(name = "configureTrigger")
    public TriggerConst initTriggerConst() {
        if (triggerList == null) {
            triggerList = new ArrayList<>();
        }
        for (String simpleName : triggerList) {
            TriggerActuator actuator = null;
            try {
                // For example, "OrderTrigger" is looked up as bean "orderTrigger", so the listed
                // name must be the class's simple name.
                actuator = SdpStarterUtils.getBean(toLowerCaseFirstOne(simpleName));
            } catch (NoSuchBeanDefinitionException e) {
                // Spring throws for an unknown name; it is reported and skipped below.
            }
            if (actuator == null) {
                Exception noExist = new IllegalArgumentException("简单类名" + simpleName + "创建的触发器不存在");
                noExist.printStackTrace();
                continue;
            }
            // An exception thrown here, for example a duplicate trigger rejected during
            // registration, escapes the loop and fails this bean's creation.
            actuator.initialTrigger();
            logger.info("** " + simpleName + "触发器初始化成功.");
        }

        // Returned only so the initialisation runs as a bean. Readers use TriggerConst's static
        // methods.
        return new TriggerConst();
    }

    /**
     * 将字符串首字母小写
     */
    private String toLowerCaseFirstOne(String s) {
        // As Spring names a bean, a name starting with two capitals, such as URLTrigger,
        // stays as it is.
        if(Character.isLowerCase(s.charAt(0)) || (s.length() > 1 && Character.isUpperCase(s.charAt(1)))) {
            return s;
        } else {
            return Character.toLowerCase(s.charAt(0)) + s.substring(1);
        }
    }
}
