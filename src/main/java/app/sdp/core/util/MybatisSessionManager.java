/*
 * Hands out JDBC connections per thread, keyed by data-source key, and keeps each one in a
 * thread-local map until closeConn closes them all and clears the map. initMybatisSessionManager
 * must run first: it creates the single shared instance and stores per-key connection Properties.
 * getConnection reuses a cached open connection. Otherwise it asks MyBatisConfig.targetDataSources
 * for a DataSource, and if none gives a connection it falls back to DriverManager using that key's
 * Properties.
 */
package app.sdp.core.util;

import app.sdp.core.datasource.MyBatisConfig;

import com.atomikos.jdbc.AtomikosDataSourceBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SessionManager类
 *
 */
public class MybatisSessionManager {

	/** logger */
	private static final Log logger = LogFactory.getLog(MybatisSessionManager.class);
	/** connectionHolder: 每个线程按数据源key各持有一个Connection */
	private static final ThreadLocal<Map<String, Connection>> connectionHolder = ThreadLocal.withInitial(HashMap::new);
	// 静态信息
	private static MybatisSessionManager manager;
	// 维护数据源静态信息
	private Map<String, Properties> dbinfoData;

	// 构造函数(私有) -> 只新建一个实例
	private MybatisSessionManager() {
		// The constructor publishes itself to the static field, so the static getters work only
		// after initMybatisSessionManager has run.
		manager = this;
	}

	public static void initMybatisSessionManager(Map<String, Properties> dbinfoData) {
		// Repeated calls keep the same instance and only replace the Properties map.
		if(manager == null) {
			new MybatisSessionManager();
		}
		// 数据源Setter
		manager.dbinfoData = dbinfoData;
	}
	
	/**
	 * getDefaultConnection
	 * 
	 * @return Connection
	 */
	public synchronized static Connection getDefaultConnection() {
		return manager.getConnection(FrameConstant.defaultKey);
	}
	
	/**
	 * closeConn
	 */
	public static void closeConn() {
		try {
			// Closes every connection this thread opened under any key; a failure on one is
			// swallowed so the rest are still closed.
			for(Connection conn : connectionHolder.get().values()) {
				try {
					if(conn != null && !conn.isClosed()) {
						conn.close();
					}
				} catch (Exception e) {
					continue;
				}
			}
		} finally {
			// Removing the map in finally means the thread's next request starts empty and opens
			// fresh connections.
			connectionHolder.remove();
		}
	}

	/**
	 * getTargetConnection
	 * 
	 * @param dbname
	 * @return Connection
	 */
	public synchronized static Connection getTargetConnection(String dbname) {
		return manager.getConnection(dbname);
	}

	/**
	 * getConnection
	 * 
	 * @param dbKey
	 * @return
	 */
	private Connection getConnection(String dbKey) {
		// 返回Connection
		Connection conn;
		// 从ThreadLocal中获取Connection
		conn = connectionHolder.get().get(dbKey);
		// 创建标识
		boolean createFlag = false;
		// An open cached connection is returned unchanged; a closed one is dropped from the map
		// and replaced.
		try {
			// 判断如果是非本连接不可用->则重新建立Connection
			if(conn == null) {
				// 新建标识
				createFlag = true;
			} else if(conn.isClosed()) {
				// 重新新建（需要将之前的Connection置空）
				createFlag = true;
				conn = null;
				connectionHolder.get().remove(dbKey);// 需要将之前的Connection置空
			}
			if(createFlag) {
				logger.info("MybatisSessionManager[getConnection]Initialize");
				// 1.用数据源建立连接
				DataSource dsource = getDataSource(dbKey);
				if(dsource != null) {
					// ID加上-  druid-default
					String resourceName = dbKey.replaceAll("\\.", "-");// 变更uniqueResourceName名，用于分布式事务验证
					// 设置atomikos的connetion池名，不然会报两个连接池名相同的错误
					if(dsource instanceof AtomikosDataSourceBean) {
						// A name that is already configured is kept, so only unnamed Atomikos
						// beans get the key-derived name.
						if("".equals(((AtomikosDataSourceBean) dsource).getUniqueResourceName())
								|| ((AtomikosDataSourceBean) dsource).getUniqueResourceName() == null) {
							((AtomikosDataSourceBean) dsource).setUniqueResourceName(resourceName);
						}
					}
					// 获得Connection
					conn = dsource.getConnection();
					logger.info("数据源初始化数据库连接成功");
				}
				// 2.如果用数据源建立连接失败，尝试手动配置的方式建立连接
				if(conn == null) {
					logger.info("手动初始化数据库连接成功");
					// 获得Connection属性
					Properties prop = dbinfoData.get(dbKey);
					// With no usable DataSource, the key's Properties must supply driverClassName,
					// url, username and password; a missing entry makes this fail and is rethrown
					// below.
					String driverclassname = prop.getProperty("driverClassName");
					// 手动设置Connection
					// 获得对应的驱动
					Class.forName(driverclassname);
					// Connection的设置
					conn = DriverManager.getConnection(
								prop.getProperty("url"),
								prop.getProperty("username"),
								prop.getProperty("password")
					);
				}
				// 设置到ThreadLocal
				connectionHolder.get().put(dbKey, conn);
			}
		} catch (Exception e) {
			// Driver loading, SQL and lookup failures all reach callers as one unchecked exception
			// that keeps the cause.
			throw new RuntimeException("MybatisSessionManager[getConnection]", e);
		}
		return conn;
	}

	/**
	 * getDataSource
	 * 
	 * @param dbKey
	 * @return
	 */
	private DataSource getDataSource(String dbKey) {
		// A key with no registered DataSource yields null, which selects the DriverManager
		// fallback.
		return (DataSource) MyBatisConfig.targetDataSources.get(dbKey);
	}

}
