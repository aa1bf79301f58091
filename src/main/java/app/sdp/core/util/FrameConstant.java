package app.sdp.core.util;

/**
 * Frame常量
 */
public class FrameConstant {
	
	/**
	 * 分页Size全局变量
	 */
	public static int pageSize = 0;
	
	/**
	 * SELECT标签
	 */
	public static String selectTag = null;
	
	/**
	 * MESSAGE标签
	 */
	public static String messageTag = null;
	
	// 配置数据源的Key,可修改
	// 默认:单库数据源
	public static final String defaultKey = "druid.default";
	
}
