/*
 * Hands out one JDBC connection per thread, taken from a DataSource set once through a static
 * singleton. initMybatisSessionManager must run before either getter, since both call through the
 * manager. Calls on the same thread share the cached connection until closeConn closes it and
 * clears the slot.
 */
package app.sdp.core.util;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MybatisSessionManager {

	private static final Log logger = LogFactory.getLog(MybatisSessionManager.class);

	private static final ThreadLocal<Connection> connectionHolder = new ThreadLocal<>();

	private static MybatisSessionManager manager;

	private DataSource dataSource;

	/**
	 * 私有化构造函数
	 */
	private MybatisSessionManager() {
		// The constructor publishes itself, so calling new is enough to fill the singleton.
		manager = this;
	}

	/**
	 * 初始化正式连接
	 *
	 * @param dataSource
	 *            SDP项目缺省数据源
	 */
	public static void initMybatisSessionManager(DataSource dataSource) {
		if (manager == null) {
			new MybatisSessionManager();
		}
		manager.dataSource = dataSource;
	}

	/**
	 * 获取缺省数据源连接
	 *
	 * @return 数据源连接
	 */
	public static synchronized Connection getDefaultConnection() {
		return manager.getConnection();
	}

	/**
	 * 关闭连接
	 */
	public static void closeConn() {
		Connection conn = connectionHolder.get();
		try {
			// Close errors are swallowed, and the finally block always clears the thread's slot.
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (Exception e) {
			// Do nothing.
		} finally {
			connectionHolder.remove();
		}
	}

	/**
	 * 获取数据源连接
	 *
	 * @return 数据源连接
	 */
	public static synchronized Connection getTargetConnection() {
		return manager.getConnection();
	}

	private Connection getConnection() {
		Connection conn = connectionHolder.get();
		boolean createFlag = false;
		try {
			if (conn == null) {
				createFlag = true;
			} else if (conn.isClosed()) {
				createFlag = true;
				conn = null;
				connectionHolder.remove();
			}
			if (createFlag) {
				logger.info("MybatisSessionManager[getConnection]Initialize");
				// Without a DataSource, null is cached and returned.
				if (manager.dataSource != null) {
					conn = manager.dataSource.getConnection();
					logger.info("数据源初始化数据库连接成功");
				}
				connectionHolder.set(conn);
			}
		} catch (Exception e) {
			throw new RuntimeException("MybatisSessionManager[getConnection]", e);
		}
		return conn;
	}
}
