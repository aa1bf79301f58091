package app.sdp.core.util;

import app.sdp.core.service.ServiceImpl;

/**
 * @ClassName: ServiceFactory
 * @Description: 实例化服务
 */
public class ServiceFactory {
	
	/**
	 * @Title: createService
	 * @Description: 根据名称创建实例
	 * @param serviceName 需要实例化的Service名称
	 * @return ServiceImpl 返回实例
	 */
	@Deprecated
	public static synchronized ServiceImpl createService(String serviceName) {
		return SdpStarterUtils.getBean(serviceName);
	}
}
