package app.sdp.core.envprop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @Description  注入配置文件中C3p0连接池的数据源唯一名称
 */
@ConfigurationProperties(prefix="sdp.datasource.c3p0")
@Component
public class FrameC3p0Properties {
	private String uniqueDsNames = "default";

	/**
	 * Splits uniqueDsNames on "|", as FrameMysqlProperties does: "a|b" gives ["a","b"], and a
	 * value without "|" leaves ["default"].
	 */
	public String[] getUniqueDsNamesResult() {
		String[] dsnames = new String[]{"default"};
		if(getUniqueDsNames() !=  null && getUniqueDsNames().indexOf("|") >-1){
			dsnames = getUniqueDsNames().split("\\|");
		}
		return dsnames;
	}

	public String getUniqueDsNames() {
		return uniqueDsNames;
	}

	public void setUniqueDsNames(String uniqueDsNames) {
		this.uniqueDsNames = uniqueDsNames;
	}
}
