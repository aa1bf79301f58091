package app.sdp.core.envprop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @Description  通过SpringBoot的ConfigurationProperties注入配置文件中的信息
 */
@ConfigurationProperties(prefix="sdp.frame.mvc")
@Component
public class FrameMvcProperties {
	private String prefix="/view/";
	private String suffix=".jsp";
	/**
	 * Bound from sdp.frame.mvc.action-package; BaseActionInterceptor reads its pointcut from
	 * sdp.frame.controller-package instead.
	 */
	private String actionPackage = "execution(* app.action..*.*(..))";
	
	/**@Description 获取视图解析-前缀
	 * @return prefix
	 */
	public String getPrefix() {
		return prefix;
	}
	
	/**@Description 获取应用路径
	 * @return String
	 */
	public String getActionPackage() {
		return actionPackage;
	}

	public void setActionPackage(String actionPackage) {
		this.actionPackage = actionPackage;
	}

	/**@Description 视图解析-前缀
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**@Description 获取视图解析-后缀
	 * @return
	 */
	public String getSuffix() {
		return suffix;
	}
	
	/**@Description 设置视图解析-后缀
	 * @param suffix
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
}
