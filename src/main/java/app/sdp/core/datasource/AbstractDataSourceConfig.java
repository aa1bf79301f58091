/*
 * Builds JDBC DataSource objects from Spring Environment properties found under a caller-given
 * prefix, and the start of the data source name picks the kind of pool. A c3p0 name gets a
 * ComboPooledDataSource. Any other name, when the subclass asks for XA, gets an Atomikos bean
 * wrapping the Druid, MySQL or Oracle XA driver; without XA, only druid names get a plain Druid
 * pool. The builders read most settings under a hyphenated key and, when that yields the default,
 * under a camelCase key, then log them and set them on the pool or put them into a Properties
 * object handed to Atomikos. After building, the URL is parsed into a database name and type held
 * in two fields, and these go with the user name to the subclass's setDbCatalog; the encryptsNames
 * overloads differ only in where the user name and password keys come from.
 */
package app.sdp.core.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

/**
 * One instance can build several data sources in turn. Each build overwrites dbCatalog and dbType
 * through getDbCatalog just before handing them to setDbCatalog, so the fields describe whichever
 * data source was built last.
 */
public abstract class AbstractDataSourceConfig {

	/**
	 * Settings are logged at info level, the URL and user name in clear text and the password only
	 * as a fixed mask.
	 */
	private final static Logger logger = LoggerFactory.getLogger(AbstractDataSourceConfig.class);
	
	/**
	 * Database name taken from the last URL parsed: the text after the last '/' that comes before
	 * any '?', up to that '?' or the end of the URL.
	 */
	private String dbCatalog;
	/**
	 * Set to "mysql", "oracle" or "sqlserver" from the lowercased URL, tested in that order. When
	 * a URL contains none of the three, the field keeps the value of an earlier build, and it
	 * stays null if no URL has ever matched.
	 */
	private String dbType;

	/**
	 * Read once per getDataSource call, and only for names that do not start with c3p0. It decides
	 * between an Atomikos XA wrapper and a plain Druid pool.
	 */
	protected abstract Boolean isXaDatasource();

    /**
     * Receives the catalog and type just parsed from the data source's URL and the user name the
     * builder resolved. What it records is left to the subclass.
     */
    protected abstract void setDbCatalog(String catalog, String username, String dbType);

	/**
	 * Returns an Atomikos bean over HSQLDB's in-memory XA data source, database sdpinner, user sa,
	 * with a fixed resource name. No Environment setting is read, and no pool size or timeout
	 * setter is called, so the bean keeps Atomikos's own values for those.
	 */
	protected DataSource getInnerDataSource() {
		Properties prop = new Properties();
		AtomikosDataSourceBean ds = new AtomikosDataSourceBean();
		ds.setXaDataSourceClassName("org.hsqldb.jdbc.pool.JDBCXADataSource");
		prop.put("url", "jdbc:hsqldb:mem:sdpinner");
		prop.put("user", "sa");
		ds.setUniqueResourceName("innerDs-sdp-hqldb");
		ds.setXaProperties(prop);
		return ds;
	}

	/**
	 * Property keys are read under prefix + uniqueDsName + ".". For example, prefix "db." with
	 * name "druid.master" reads keys such as "db.druid.master.url", and with XA on it yields an
	 * Atomikos bean over DruidXADataSource. With XA off, only druid names get a pool, so a name
	 * such as "mysql.a" returns null.
	 */
	protected DataSource getDataSource(Environment env, String prefix, String uniqueDsName) {
		// o stays null unless one of the branches below creates a pool.
		Object o = null;
		//对有"."的名称，特殊处理
		String resourceName = uniqueDsName.replaceAll("\\.", "-");
		// The hyphenated name is used only as the Atomikos resource name: "druid.master" becomes
		// "druid-master", while the property prefix keeps its dots.
		if (!uniqueDsName.startsWith("c3p0")) {
			if(isXaDatasource()) {
				// prop is filled by whichever branch matches the name and then serves twice: as
				// the Atomikos XA properties, and as the source for getDbCatalog. The Druid branch
				// stores the user under "username" and the mysql and oracle branches under "user",
				// hence the nested getProperty fallback below. In the chained call, getDbCatalog
				// runs before the arguments of setDbCatalog are read, so setDbCatalog sees the
				// dbCatalog and dbType just parsed from this prop.
				Properties prop = null;
				o = new AtomikosDataSourceBean();
				if (uniqueDsName.startsWith("druid")) {
					// build stores maxActive as an Integer, so the cast below gets the same number
					// the Druid settings carry. For example, max-active=50 also caps the Atomikos
					// pool at 50.
					prop = build(env, prefix + uniqueDsName + ".");
					((AtomikosDataSourceBean) o).setXaDataSourceClassName("com.alibaba.druid.pool.xa.DruidXADataSource");
					((AtomikosDataSourceBean) o).setMaxPoolSize((Integer) prop.get("maxActive"));
				} else if (uniqueDsName.startsWith("mysql")) {
					// buildAtomikos sets the pool sizes and timeouts on the bean itself and
					// returns only the connection properties.
					prop = buildAtomikos(env, prefix + uniqueDsName + ".", (AtomikosDataSourceBean) o);
					((AtomikosDataSourceBean) o).setXaDataSourceClassName("com.mysql.cj.jdbc.MysqlXADataSource");
				} else if (uniqueDsName.startsWith("oracle")) {
					// The oracle branch builds the same properties as mysql, then renames and
					// removes two keys before they reach the bean.
					prop = buildAtomikos(env, prefix + uniqueDsName + ".", (AtomikosDataSourceBean) o);
					((AtomikosDataSourceBean) o).setXaDataSourceClassName("oracle.jdbc.xa.client.OracleXADataSource");
					// OracleXADataSource takes its URL as "URL" and has no pinGlobalTxToPhysicalConnection.
					prop.put("URL", prop.remove("url"));
					prop.remove("pinGlobalTxToPhysicalConnection");
				}
				((AtomikosDataSourceBean) o).setUniqueResourceName(resourceName);
				((AtomikosDataSourceBean) o).setXaProperties(prop);
				//2.获取数据库名
				getDbCatalog(prop).setDbCatalog(dbCatalog,prop.getProperty("username",prop.getProperty("user")),dbType);
			} else {
				// An exception from the Druid builder is caught without any log line. Because o is
				// assigned before the builder runs, a failure partway still returns the partly
				// configured DruidDataSource.
				try {
					if (uniqueDsName.startsWith("druid")) {
						o = new DruidDataSource();
						buildDruidDatasource(env, prefix + uniqueDsName + ".", (DruidDataSource) o);
					}
				} catch (Exception e) {
				}
			}
		} else {
			// If buildC3p0 throws, its stack trace is printed and the partly configured pool is
			// still returned, because o was assigned first.
			if (uniqueDsName.startsWith("c3p0")) {
				try {
					o = new ComboPooledDataSource();
					buildC3p0(env, prefix + uniqueDsName + ".", (ComboPooledDataSource) o);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The cast is on a plain Object, so null passes through unchanged when no branch built a
		// pool.
		return (DataSource) o;
	}

	/**
	 * Same dispatch as the three-argument overload, except that the user name and password are
	 * read under keys taken from encryptsNames. The Atomikos resource name here is uniqueDsName as
	 * given, dots included.
	 */
	protected DataSource getDataSource(Environment env, String prefix, String uniqueDsName, List<String> encryptsNames) {
		Object o = null;
		// c3p0 names skip the XA question entirely and always get a ComboPooledDataSource.
		if (!uniqueDsName.startsWith("c3p0")) {
			if(isXaDatasource()) {
				Properties prop = null;
				o = new AtomikosDataSourceBean();
				if (uniqueDsName.startsWith("druid")) {
					// This build variant sets no dbType entry, but the type still reaches
					// setDbCatalog through the URL parse.
					prop = build(env, prefix + uniqueDsName + ".", encryptsNames);
					((AtomikosDataSourceBean) o).setXaDataSourceClassName("com.alibaba.druid.pool.xa.DruidXADataSource");
					((AtomikosDataSourceBean) o).setMaxPoolSize((Integer) prop.get("maxActive"));
				} else if (uniqueDsName.startsWith("mysql")) {
					// The user read through the encrypt name is stored under "user", which the
					// catalog step below reaches through its fallback.
					prop = buildAtomikos(env, prefix + uniqueDsName + ".", encryptsNames, (AtomikosDataSourceBean) o);
					((AtomikosDataSourceBean) o).setXaDataSourceClassName("com.mysql.cj.jdbc.MysqlXADataSource");
				} else if (uniqueDsName.startsWith("oracle")) {
					prop = buildAtomikos(env, prefix + uniqueDsName + ".", encryptsNames, (AtomikosDataSourceBean) o);
					((AtomikosDataSourceBean) o).setXaDataSourceClassName("oracle.jdbc.xa.client.OracleXADataSource");
					// OracleXADataSource takes its URL as "URL" and has no pinGlobalTxToPhysicalConnection.
					prop.put("URL", prop.remove("url"));
					prop.remove("pinGlobalTxToPhysicalConnection");
				}
				((AtomikosDataSourceBean) o).setUniqueResourceName(uniqueDsName);
				((AtomikosDataSourceBean) o).setXaProperties(prop);
				//1.获取数据库名
				getDbCatalog(prop).setDbCatalog(dbCatalog,prop.getProperty("username",prop.getProperty("user")),dbType);
			} else {
				// As in the other overload, a Druid builder exception is swallowed and the partly
				// configured pool is still returned.
				try {
					if (uniqueDsName.startsWith("druid")) {
						o = new DruidDataSource();
						buildDruidDatasource(env, prefix + uniqueDsName + ".", encryptsNames, (DruidDataSource) o);
					}
				} catch (Exception e) {
				}
			}
		} else {
			if (uniqueDsName.startsWith("c3p0")) {
				try {
					o = new ComboPooledDataSource();
					buildC3p0(env, prefix + uniqueDsName + ".", encryptsNames, (ComboPooledDataSource) o);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null when XA is off and the name starts with neither druid nor c3p0.
		return (DataSource) o;
	}

	/**
	 * Collects Druid settings for the XA wrapper into Properties rather than onto a pool, under
	 * Druid's property names. Numbers and flags are stored as Integer and Boolean objects;
	 * Properties.getProperty returns null for non-String values, so callers read those entries
	 * with get, as getDataSource does for maxActive.
	 */
	private Properties build(Environment env, String prefix) {
		String url = "", driverClassName = "",dbType="";
		Integer initialSize = 5, maxActive = 500, minIdle = 5, maxWait = 60000, maxPoolPreparedStatementPerConnectionSize = 20,
				validationQueryTimeout = 10000, timeBetweenEvictionRunsMillis = 60000, minEvictableIdleTimeMillis = 300000,
				maxOpenPreparedStatements = 100;
		boolean poolPreparedStatements = true, testOnBorrow = true, testOnReturn = true, testWhileIdle = true;
		String validationQuery = "select 1 from dual", filters = "stat,wall,log4j2";
		Properties prop = new Properties();
		// driver-url is consulted only when url is unset or empty.
		url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		prop.put("url", url);
		logger.info("url:" + url);
		prop.put("username", env.getProperty(prefix + "username"));
		logger.info("username:" + env.getProperty(prefix + "username"));
		prop.put("password", env.getProperty(prefix + "password"));
		logger.info("password:******");	
		// The dbType key is added only when dbType or db-type is non-empty, so otherwise it is
		// absent from the properties.
		dbType = env.getProperty(prefix + "dbType", "");
		if ("".equals(dbType)){
			dbType = env.getProperty(prefix + "db-type", "");
		}
		if(!"".equals(dbType)) {
			logger.info("dbType:" + dbType);
			prop.put("dbType",dbType);
		}		
		//优先driverclassname,其次driverClassName,再是driver-class-name,最后driver-class
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		// An empty value counts as missing at each step. For example, a blank driverclassname with
		// driver-class-name set takes the driver-class-name value.
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		prop.put("driverClassName", driverClassName);
		// Pattern used for each numeric setting: read the hyphenated key with its default, and
		// read the camelCase key only if the result equals that default. initial-size=10 gives 10
		// and ignores initialSize. With initial-size unset and initialSize=8 the result is 8. An
		// explicit initial-size=5 also falls through, so initialSize=8 still wins.
		initialSize = env.getProperty(prefix + "initial-size", Integer.class, 5);
		if (initialSize == 5)
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, 5);
		logger.info("initialSize:" + initialSize);
		prop.put("initialSize", initialSize);
		// With a default of 500, max-active=500 set explicitly still lets maxActive override it.
		maxActive = env.getProperty(prefix + "max-active", Integer.class, 500);
		if (maxActive == 500)
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, 500);
		logger.info("maxActive:" + maxActive);
		prop.put("maxActive", maxActive);
		minIdle = env.getProperty(prefix + "min-idle", Integer.class, 5);
		if (minIdle == 5)
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, 5);
		logger.info("minIdle:" + minIdle);
		prop.put("minIdle", minIdle);
		maxWait = env.getProperty(prefix + "max-wait", Integer.class, 60000);
		if (maxWait == 60000)
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, 60000);
		logger.info("maxWait:" + maxWait);
		prop.put("maxWait", maxWait);
		// For flags that default to true, the camelCase key is read only when the hyphenated one
		// yields true. So false under either key gives false: pool-prepared-statements=false
		// ignores poolPreparedStatements, and with it unset, poolPreparedStatements=false gives
		// false.
		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class, true);
		if (poolPreparedStatements)
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class, true);
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		prop.put("poolPreparedStatements", poolPreparedStatements);
		maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "max-pool-prepared-statement-per-connection-size", Integer.class, 20);
		if (maxPoolPreparedStatementPerConnectionSize == 20)
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class, 20);
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		prop.put("maxPoolPreparedStatementPerConnectionSize", maxPoolPreparedStatementPerConnectionSize);
		// String settings are compared with equals against the default, so a hyphenated value
		// spelled exactly like the default also falls through to the camelCase key.
		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual"))
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		logger.info("validationQuery:" + validationQuery);
		prop.put("validationQuery", validationQuery);
		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class, 10000);
		if (validationQueryTimeout == 10000)
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class, 10000);
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		prop.put("validationQueryTimeout", validationQueryTimeout);
		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, true);
		if (testOnBorrow)
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, true);
		logger.info("testOnBorrow:" + testOnBorrow);
		prop.put("testOnBorrow", testOnBorrow);
		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, true);
		if (testOnReturn)
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, true);
		logger.info("testOnReturn:" + testOnReturn);
		prop.put("testOnReturn", testOnReturn);
		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, true);
		if (testWhileIdle)
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, true);
		logger.info("testWhileIdle:" + testWhileIdle);
		prop.put("testWhileIdle", testWhileIdle);
		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis", Integer.class, 60000);
		if (timeBetweenEvictionRunsMillis == 60000)
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis", Integer.class, 60000);
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		prop.put("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis);
		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis", Integer.class, 300000);
		if (minEvictableIdleTimeMillis == 300000)
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis", Integer.class, 300000);
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		prop.put("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis);
		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class, 100);
		if (maxOpenPreparedStatements == 100)
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class, 100);
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		prop.put("maxOpenPreparedStatements", maxOpenPreparedStatements);
		// filters is kept as one comma-separated string, defaulting to stat,wall,log4j2.
		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2"))
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		logger.info("filters:" + filters);
		prop.put("filters", filters);
		// The caller reads maxActive from this map and passes the whole map to Atomikos as the XA
		// properties.
		return prop;
	}

	/**
	 * Configures a DruidDataSource directly with the same keys, defaults and fallback order as
	 * build, with one difference: a configured type goes to ds.setDbType instead of into a map. At
	 * the end it parses ds.getUrl(), the URL as stored on the pool, for the catalog.
	 */
	private void buildDruidDatasource(Environment env, String prefix, DruidDataSource ds) throws Exception {
		String url = "", dbType = "", driverClassName = "";
		Integer initialSize = 5, maxActive = 500, minIdle = 5, maxWait = 60000, maxPoolPreparedStatementPerConnectionSize = 20,
				validationQueryTimeout = 10000, timeBetweenEvictionRunsMillis = 60000, minEvictableIdleTimeMillis = 300000,
				maxOpenPreparedStatements = 100;
		boolean poolPreparedStatements = true, testOnBorrow = true, testOnReturn = true, testWhileIdle = true;
		String validationQuery = "select 1 from dual", filters = "stat,wall,log4j2";
		// The url and driver-url fallback works as in build.
		url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		ds.setUrl(url);
		logger.info("url:" + url);
		ds.setUsername(env.getProperty(prefix + "username"));
		logger.info("username:" + env.getProperty(prefix + "username"));
		ds.setPassword(env.getProperty(prefix + "password"));
		logger.info("password:******");
		// This local dbType hides the field; the closing setDbCatalog call passes the field, the
		// type detected from the URL, as the other builders do.
		dbType = env.getProperty(prefix + "dbType", "");
		if ("".equals(dbType))
			dbType = env.getProperty(prefix + "db-type", "");
		if(!"".equals(dbType)) {
			logger.info("dbType:" + dbType);
			// Druid's own type is set only when configured. The dbType field is filled separately
			// from the URL at the end.
			ds.setDbType(dbType);
		}
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		ds.setDriverClassName(driverClassName);
		// Each setting below follows the hyphenated-then-camelCase rule described in build and is
		// applied to the pool at once.
		initialSize = env.getProperty(prefix + "initial-size", Integer.class, 5);
		if (initialSize == 5)
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, 5);
		logger.info("initialSize:" + initialSize);
		ds.setInitialSize(initialSize);
		maxActive = env.getProperty(prefix + "max-active", Integer.class, 500);
		if (maxActive == 500)
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, 500);
		logger.info("maxActive:" + maxActive);
		ds.setMaxActive(maxActive);
		minIdle = env.getProperty(prefix + "min-idle", Integer.class, 5);
		if (minIdle == 5)
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, 5);
		logger.info("minIdle:" + minIdle);
		ds.setMinIdle(minIdle);
		maxWait = env.getProperty(prefix + "max-wait", Integer.class, 60000);
		if (maxWait == 60000)
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, 60000);
		logger.info("maxWait:" + maxWait);
		ds.setMaxWait(maxWait);
		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class, true);
		if (poolPreparedStatements)
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class, true);
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		ds.setPoolPreparedStatements(poolPreparedStatements);
		maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "max-pool-prepared-statement-per-connection-size", Integer.class, 20);
		if (maxPoolPreparedStatementPerConnectionSize == 20)
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class, 20);
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		ds.setMaxPoolPreparedStatementPerConnectionSize(maxPoolPreparedStatementPerConnectionSize);
		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual"))
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		logger.info("validationQuery:" + validationQuery);
		ds.setValidationQuery(validationQuery);
		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class, 10000);
		if (validationQueryTimeout == 10000)
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class, 10000);
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		ds.setValidationQueryTimeout(validationQueryTimeout);
		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, true);
		if (testOnBorrow)
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, true);
		logger.info("testOnBorrow:" + testOnBorrow);
		ds.setTestOnBorrow(testOnBorrow);
		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, true);
		if (testOnReturn)
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, true);
		logger.info("testOnReturn:" + testOnReturn);
		ds.setTestOnReturn(testOnReturn);
		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, true);
		if (testWhileIdle)
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, true);
		logger.info("testWhileIdle:" + testWhileIdle);
		ds.setTestWhileIdle(testWhileIdle);
		// In this builder the eviction interval defaults to 60000, while the encrypt-aware
		// variants use 3000.
		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis",
				Integer.class, 60000);
		if (timeBetweenEvictionRunsMillis == 60000)
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis",
					Integer.class, 60000);
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		ds.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis",
				Integer.class, 300000);
		if (minEvictableIdleTimeMillis == 300000)
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis",
					Integer.class, 300000);
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		ds.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				100);
		if (maxOpenPreparedStatements == 100)
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					100);
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		ds.setMaxOpenPreparedStatements(maxOpenPreparedStatements);
		// After the last setting, the URL parse below refreshes dbCatalog and this.dbType, and
		// setDbCatalog reads them in that same chained call.
		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2"))
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		//1.获取数据库名
		getDbCatalog(ds.getUrl()).setDbCatalog(dbCatalog,ds.getUsername(),this.dbType);
	}

	/**
	 * For the mysql and oracle XA data sources: url, user, password and
	 * pinGlobalTxToPhysicalConnection go into the XA properties, the pool settings onto the
	 * AtomikosDataSourceBean.
	 */
	private Properties buildAtomikos(Environment env, String prefix, AtomikosDataSourceBean ds) {
		// The XA connection properties built here are url, user, password and the pin flag; every
		// other value read goes onto the bean.
		String url = "", driverClassName = "";
		Integer maxPoolSize = 500, minPoolSize = 1, maxLifeTime = 20000, maxIdleTime = 60, maintenanceInterval = 60,
				borrowConnectionTimeout = 10000, reapTimeout = 0;
		String testQuery = "select 1 from dual";
		boolean pinGlobalTxToPhysicalConnection = true;
		Properties prop = new Properties();
		// driver-url is used only when url is unset or empty.
		url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		prop.put("url", url);
		logger.info("url:" + url);
		// The key is "user", not "username". This is why getDataSource's catalog step falls back
		// from "username" to "user".
		prop.put("user", env.getProperty(prefix + "username"));
		logger.info("username:" + env.getProperty(prefix + "username"));
		prop.put("password", env.getProperty(prefix + "password"));
		logger.info("password:******");
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		// Same rule as the true-default flags in build: false under either key turns pinning off.
		// The flag is stored as a Boolean object.
		pinGlobalTxToPhysicalConnection = env.getProperty(prefix + "pin-global-tx-to-physical-connection",
				Boolean.class, true);
		if (pinGlobalTxToPhysicalConnection)
			pinGlobalTxToPhysicalConnection = env
					.getProperty(prefix + "pinGlobalTxToPhysicalConnection", Boolean.class, true);
		logger.info("pinGlobalTxToPhysicalConnection:" + pinGlobalTxToPhysicalConnection);
		prop.put("pinGlobalTxToPhysicalConnection", pinGlobalTxToPhysicalConnection);
		// From here on, each value is applied to the bean rather than returned. minPoolSize and
		// maxLifeTime are applied without a log line.
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, 500);
		if (maxPoolSize == 500)
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, 500);
		logger.info("maxPoolSize:" + maxPoolSize);
		// For mysql and oracle names the pool size comes from max-pool-size or maxPoolSize,
		// whereas the druid XA path sizes the pool from maxActive.
		ds.setMaxPoolSize(maxPoolSize);
		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, 1);
		if (minPoolSize == 1)
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, 1);
		ds.setMinPoolSize(minPoolSize);
		maxLifeTime = env.getProperty(prefix + "max-life-time", Integer.class, 20000);
		if (maxLifeTime == 20000)
			maxLifeTime = env.getProperty(prefix + "maxLifeTime", Integer.class, 20000);
		ds.setMaxLifetime(maxLifeTime);
		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, 60);
		if (maxIdleTime == 60)
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, 60);
		logger.info("maxIdleTime:" + maxIdleTime);
		ds.setMaxIdleTime(maxIdleTime);
		maintenanceInterval = env.getProperty(prefix + "maintenance-interval", Integer.class, 60);
		if (maintenanceInterval == 60)
			maintenanceInterval = env.getProperty(prefix + "maintenanceInterval", Integer.class, 60);
		logger.info("maintenanceInterval:" + maintenanceInterval);
		ds.setMaintenanceInterval(maintenanceInterval);
		borrowConnectionTimeout = env.getProperty(prefix + "borrow-connection-timeout", Integer.class, 10000);
		if (borrowConnectionTimeout == 10000)
			borrowConnectionTimeout = env.getProperty(prefix + "borrowConnectionTimeout", Integer.class, 10000);
		logger.info("borrowConnectionTimeout:" + borrowConnectionTimeout);
		ds.setBorrowConnectionTimeout(borrowConnectionTimeout);
		// The default is 0, so the camelCase key is read whenever reap-timeout is unset or
		// explicitly 0. The Atomikos pool has no reap timeout, so the value is only logged.
		reapTimeout = env.getProperty(prefix + "reap-timeout", Integer.class, 0);
		if (reapTimeout == 0)
			reapTimeout = env.getProperty(prefix + "reapTimeout", Integer.class, 0);
		logger.info("reapTimeout:" + reapTimeout);
		// The connection test query defaults to the same text as the Druid validation query and
		// follows the same equals-the-default fallback.
		testQuery = env.getProperty(prefix + "test-query", "select 1 from dual");
		if (testQuery.equals("select 1 from dual"))
			testQuery = env.getProperty(prefix + "testQuery", "select 1 from dual");
		logger.info("testQuery:" + testQuery);
		ds.setTestQuery(testQuery);
		// The caller still sets the XA driver class and, for oracle, renames url to URL before
		// assigning these properties.
		return prop;
	}

	/**
	 * Variant of buildDruidDatasource whose username and password keys come from encryptsNames. It
	 * ends, as its twin does, by parsing the URL and calling setDbCatalog.
	 */
	private void buildDruidDatasource(Environment env, String prefix, List<String> encryptsNames, DruidDataSource ds)
			throws Exception {
		// Same keys, defaults and fallbacks as the plain Druid builder, with two differences: the
		// credentials are read with an empty-string default, and the eviction interval defaults to
		// 3000 instead of 60000.
		String username = "", password = "", dbType = "", driverClassName = "";
		Integer initialSize = 5, maxActive = 500, minIdle = 5, maxWait = 60000, maxPoolPreparedStatementPerConnectionSize = 20,
				validationQueryTimeout = 10000, timeBetweenEvictionRunsMillis = 3000, minEvictableIdleTimeMillis = 300000,
				maxOpenPreparedStatements = 100;
		boolean poolPreparedStatements = true, testOnBorrow = true, testOnReturn = true, testWhileIdle = true;
		String validationQuery = "select 1 from dual", filters = "stat,wall,log4j2";
		String url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		ds.setUrl(url);
		logger.info("url:" + url);
		// getDbEncryptName returns the matching list entry with the prefix removed, and that bare
		// remainder is the key looked up here. For example, prefix "db.druid." and entry
		// "db.druid.enc-username" make this read "enc-username".
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		ds.setUsername(username);
		logger.info("username:" + username);
		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		ds.setPassword(password);
		logger.info("password:******");
		// dbType and db-type are still read under the plain prefix here; only the credentials use
		// encrypt names.
		dbType = env.getProperty(prefix + "dbType", "");
		if ("".equals(dbType))
			dbType = env.getProperty(prefix + "db-type", "");
		if(!"".equals(dbType)) {
			logger.info("dbType:" + dbType);
			ds.setDbType(dbType);
		}
		// 优先driverclassname,其次driverClassName,再是driver-class-name,最后driver-class
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		ds.setDriverClassName(driverClassName);
		initialSize = env.getProperty(prefix + "initial-size", Integer.class, 5);
		if (initialSize == 5)
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, 5);
		logger.info("initialSize:" + initialSize);
		ds.setInitialSize(initialSize);
		maxActive = env.getProperty(prefix + "max-active", Integer.class, 500);
		if (maxActive == 500)
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, 500);
		logger.info("maxActive:" + maxActive);
		ds.setMaxActive(maxActive);
		minIdle = env.getProperty(prefix + "min-idle", Integer.class, 5);
		if (minIdle == 5)
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, 5);
		logger.info("minIdle:" + minIdle);
		ds.setMinIdle(minIdle);
		maxWait = env.getProperty(prefix + "max-wait", Integer.class, 60000);
		if (maxWait == 60000)
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, 60000);
		logger.info("maxWait:" + maxWait);
		ds.setMaxWait(maxWait);
		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class, true);
		if (poolPreparedStatements)
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class, true);
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		ds.setPoolPreparedStatements(poolPreparedStatements);
		maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "max-pool-prepared-statement-per-connection-size", Integer.class, 20);
		if (maxPoolPreparedStatementPerConnectionSize == 20)
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class, 20);
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		ds.setMaxPoolPreparedStatementPerConnectionSize(maxPoolPreparedStatementPerConnectionSize);
		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual"))
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		logger.info("validationQuery:" + validationQuery);
		ds.setValidationQuery(validationQuery);
		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class, 10000);
		if (validationQueryTimeout == 10000)
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class, 10000);
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		ds.setValidationQueryTimeout(validationQueryTimeout);
		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, true);
		if (testOnBorrow)
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, true);
		logger.info("testOnBorrow:" + testOnBorrow);
		ds.setTestOnBorrow(testOnBorrow);
		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, true);
		if (testOnReturn)
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, true);
		logger.info("testOnReturn:" + testOnReturn);
		ds.setTestOnReturn(testOnReturn);
		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, true);
		if (testWhileIdle)
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, true);
		logger.info("testWhileIdle:" + testWhileIdle);
		ds.setTestWhileIdle(testWhileIdle);
		// With 3000 as the default, a hyphenated value of exactly 3000 falls through to
		// timeBetweenEvictionRunsMillis.
		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis",
				Integer.class, 3000);
		if (timeBetweenEvictionRunsMillis == 3000)
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis",
					Integer.class, 3000);
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		ds.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis",
				Integer.class, 300000);
		if (minEvictableIdleTimeMillis == 300000)
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis",
					Integer.class, 300000);
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		ds.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				100);
		if (maxOpenPreparedStatements == 100)
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					100);
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		ds.setMaxOpenPreparedStatements(maxOpenPreparedStatements);
		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2"))
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		// this.dbType names the field, which the local dbType hides. The parse of ds.getUrl() runs
		// first and refreshes it before setDbCatalog reads it.
		getDbCatalog(ds.getUrl()).setDbCatalog(dbCatalog,ds.getUsername(),this.dbType);
	}

	/**
	 * Map-building twin of the encrypt-aware Druid builder, used for the druid XA path. It adds no
	 * dbType entry and stores the credentials under "username" and "password".
	 */
	private Properties build(Environment env, String prefix, List<String> encryptsNames) {
		String username = "", password = "", driverClassName = "";
		Integer initialSize = 5, maxActive = 500, minIdle = 5, maxWait = 60000, maxPoolPreparedStatementPerConnectionSize = 20,
				validationQueryTimeout = 10000, timeBetweenEvictionRunsMillis = 3000, minEvictableIdleTimeMillis = 300000,
				maxOpenPreparedStatements = 100;
		boolean poolPreparedStatements = true, testOnBorrow = true, testOnReturn = true, testWhileIdle = true;
		String validationQuery = "select 1 from dual", filters = "stat,wall,log4j2";
		Properties prop = new Properties();
		String url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		prop.put("url", url);
		logger.info("url:" + url);
		// The value is read under the key getDbEncryptName returns, with the prefix stripped.
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		prop.put("username", username);
		logger.info("username:" + username);
		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		prop.put("password", password);
		logger.info("password:******");
		//优先driverclassname,其次driverClassName,再是driver-class-name,最后driver-class
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		prop.put("driverClassName", driverClassName);
		initialSize = env.getProperty(prefix + "initial-size", Integer.class, 5);
		if (initialSize == 5)
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, 5);
		logger.info("initialSize:" + initialSize);
		prop.put("initialSize", initialSize);
		maxActive = env.getProperty(prefix + "max-active", Integer.class, 500);
		if (maxActive == 500)
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, 500);
		logger.info("maxActive:" + maxActive);
		prop.put("maxActive", maxActive);
		minIdle = env.getProperty(prefix + "min-idle", Integer.class, 5);
		if (minIdle == 5)
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, 5);
		logger.info("minIdle:" + minIdle);
		prop.put("minIdle", minIdle);
		maxWait = env.getProperty(prefix + "max-wait", Integer.class, 60000);
		if (maxWait == 60000)
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, 60000);
		logger.info("maxWait:" + maxWait);
		prop.put("maxWait", maxWait);
		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class, true);
		if (poolPreparedStatements)
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class, true);
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		prop.put("poolPreparedStatements", poolPreparedStatements);
		maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "max-pool-prepared-statement-per-connection-size", Integer.class, 20);
		if (maxPoolPreparedStatementPerConnectionSize == 20)
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class, 20);
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		prop.put("maxPoolPreparedStatementPerConnectionSize", maxPoolPreparedStatementPerConnectionSize);
		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual"))
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		logger.info("validationQuery:" + validationQuery);
		prop.put("validationQuery", validationQuery);
		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class, 10000);
		if (validationQueryTimeout == 10000)
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class, 10000);
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		prop.put("validationQueryTimeout", validationQueryTimeout);
		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, true);
		if (testOnBorrow)
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, true);
		logger.info("testOnBorrow:" + testOnBorrow);
		prop.put("testOnBorrow", testOnBorrow);
		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, true);
		if (testOnReturn)
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, true);
		logger.info("testOnReturn:" + testOnReturn);
		prop.put("testOnReturn", testOnReturn);
		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, true);
		if (testWhileIdle)
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, true);
		logger.info("testWhileIdle:" + testWhileIdle);
		prop.put("testWhileIdle", testWhileIdle);
		// The 3000 default differs from the plain build, so the same configuration can give a
		// different eviction interval depending on whether encryptsNames is passed.
		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis",
				Integer.class, 3000);
		if (timeBetweenEvictionRunsMillis == 3000)
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis",
					Integer.class, 3000);
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		prop.put("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis);
		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis",
				Integer.class, 300000);
		if (minEvictableIdleTimeMillis == 300000)
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis",
					Integer.class, 300000);
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		prop.put("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis);
		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				100);
		if (maxOpenPreparedStatements == 100)
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					100);
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		prop.put("maxOpenPreparedStatements", maxOpenPreparedStatements);
		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2"))
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		logger.info("filters:" + filters);
		prop.put("filters", filters);
		return prop;
	}

	/**
	 * Encrypt-aware twin of buildAtomikos: the same four connection properties are returned, and
	 * the same pool settings go onto the bean.
	 */
	private Properties buildAtomikos(Environment env, String prefix, List<String> encryptsNames, AtomikosDataSourceBean ds) {
		String username = "", password = "", driverClassName = "";
		Integer maxPoolSize = 500, minPoolSize = 1, maxLifeTime = 20000, maxIdleTime = 60, maintenanceInterval = 60,
				borrowConnectionTimeout = 10000, reapTimeout = 0;
		String testQuery = "select 1 from dual";
		boolean pinGlobalTxToPhysicalConnection = true;
		Properties prop = new Properties();
		String url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		prop.put("url", url);
		logger.info("url:" + url);
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		// Stored under "user" to match the non-encrypt variant and the catalog step's fallback.
		prop.put("user", username);
		logger.info("username:" + username);
		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		prop.put("password", password);
		logger.info("password:******");
		//优先driverclassname,其次driverClassName,再是driver-class-name,最后driver-class
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		// false under either the hyphenated or the camelCase key disables pinning.
		pinGlobalTxToPhysicalConnection = env.getProperty(prefix + "pin-global-tx-to-physical-connection",
				Boolean.class, true);
		if (pinGlobalTxToPhysicalConnection)
			pinGlobalTxToPhysicalConnection = env.getProperty(
					prefix + "pinGlobalTxToPhysicalConnection", Boolean.class, true);
		logger.info("pinGlobalTxToPhysicalConnection:" + pinGlobalTxToPhysicalConnection);
		prop.put("pinGlobalTxToPhysicalConnection", pinGlobalTxToPhysicalConnection);
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, 500);
		if (maxPoolSize == 500)
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, 500);
		logger.info("maxPoolSize:" + maxPoolSize);
		ds.setMaxPoolSize(maxPoolSize);
		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, 1);
		if (minPoolSize == 1)
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, 1);
		ds.setMinPoolSize(minPoolSize);
		maxLifeTime = env.getProperty(prefix + "max-life-time", Integer.class, 20000);
		if (maxLifeTime == 20000)
			maxLifeTime = env.getProperty(prefix + "maxLifeTime", Integer.class, 20000);
		ds.setMaxLifetime(maxLifeTime);
		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, 60);
		if (maxIdleTime == 60)
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, 60);
		logger.info("maxIdleTime:" + maxIdleTime);
		ds.setMaxIdleTime(maxIdleTime);
		maintenanceInterval = env.getProperty(prefix + "maintenance-interval", Integer.class, 60);
		if (maintenanceInterval == 60)
			maintenanceInterval = env.getProperty(prefix + "maintenanceInterval", Integer.class, 60);
		logger.info("maintenanceInterval:" + maintenanceInterval);
		ds.setMaintenanceInterval(maintenanceInterval);
		borrowConnectionTimeout = env.getProperty(prefix + "borrow-connection-timeout", Integer.class, 10000);
		if (borrowConnectionTimeout == 10000)
			borrowConnectionTimeout = env.getProperty(prefix + "borrowConnectionTimeout", Integer.class, 10000);
		logger.info("borrowConnectionTimeout:" + borrowConnectionTimeout);
		ds.setBorrowConnectionTimeout(borrowConnectionTimeout);
		// With a default of 0, the camelCase key is read whenever reap-timeout is unset or 0. The
		// Atomikos pool has no reap timeout, so the value is only logged.
		reapTimeout = env.getProperty(prefix + "reap-timeout", Integer.class, 0);
		if (reapTimeout == 0)
			reapTimeout = env.getProperty(prefix + "reapTimeout", Integer.class, 0);
		logger.info("reapTimeout:" + reapTimeout);
		testQuery = env.getProperty(prefix + "test-query", "select 1 from dual");
		if (testQuery.equals("select 1 from dual"))
			testQuery = env.getProperty(prefix + "testQuery", "select 1 from dual");
		logger.info("testQuery:" + testQuery);
		ds.setTestQuery(testQuery);
		return prop;
	}

	/**
	 * Configures a ComboPooledDataSource from c3p0-style keys. Credentials are read with an
	 * empty-string default. At the end the URL from ds.getJdbcUrl() is parsed, and dbType there
	 * refers to the field, since no local variable shadows it.
	 */
	private void buildC3p0(Environment env, String prefix, ComboPooledDataSource ds) throws Exception {
		String driverClassName = "", username = "", password = "";
		// These starting values are overwritten below by reads whose default is 0, except
		// maxPoolSize, which keeps 1000: a pool of 0 would never hand out a connection.
		Integer minPoolSize = 20, maxPoolSize = 1000, initialPoolSize = 30, maxIdleTime = 10000, maxStatements = 1000,
				idleConnectionTestPeriod = 10000, acquireIncrement = 3;
		Boolean testConnectionOnCheckout = true;
		String preferredTestQuery = "select 1 from dual";
		String url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		// The url and driver-url fallback works as in the other builders.
		ds.setJdbcUrl(url);
		logger.info("url:" + url);
		username = env.getProperty(prefix + "username", "");
		ds.setUser(username);
		logger.info("username:" + username);
		password = env.getProperty(prefix + "password", "");
		ds.setPassword(password);
		logger.info("password:******");
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		ds.setDriverClass(driverClassName);
		// This flag defaults to false, so the camelCase key is read only when the hyphenated key
		// yields false, and true under either key enables the test. For example,
		// test-connection-on-checkout unset with testConnectionOnCheckout=true gives true.
		testConnectionOnCheckout = env.getProperty(prefix + "test-connection-on-checkout", Boolean.class, false);
		if (!testConnectionOnCheckout)
			testConnectionOnCheckout = env.getProperty(prefix + "testConnectionOnCheckout", Boolean.class, false);
		logger.info("testConnectionOnCheckout:" + testConnectionOnCheckout);
		ds.setTestConnectionOnCheckout(testConnectionOnCheckout);
		// The camelCase key is read when max-pool-size is unset or 1000.
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, 1000);
		if (maxPoolSize == 1000)
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, 1000);
		logger.info("maxPoolSize:" + maxPoolSize);
		ds.setMaxPoolSize(maxPoolSize);
		// With a default of 0: min-pool-size unset and minPoolSize=5 gives 5, and both unset sends
		// 0 to setMinPoolSize.
		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, 0);
		if (minPoolSize == 0)
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, 0);
		ds.setMinPoolSize(minPoolSize);
		logger.info("minPoolSize:" + minPoolSize);
		// initialPoolSize, maxIdleTime, maxStatements and idleConnectionTestPeriod follow the same
		// zero-default rule, so setting any of them to 0 under the hyphenated key still lets the
		// camelCase key decide.
		initialPoolSize = env.getProperty(prefix + "initial-pool-size", Integer.class, 0);
		if (initialPoolSize == 0)
			initialPoolSize = env.getProperty(prefix + "initialPoolSize", Integer.class, 0);
		ds.setInitialPoolSize(initialPoolSize);
		logger.info("initialPoolSize:" + initialPoolSize);
		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, 0);
		if (maxIdleTime == 0)
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, 0);
		ds.setMaxIdleTime(maxIdleTime);
		logger.info("maxIdleTime:" + maxIdleTime);
		maxStatements = env.getProperty(prefix + "max-statements", Integer.class, 0);
		if (maxStatements == 0)
			maxStatements = env.getProperty(prefix + "maxStatements", Integer.class, 0);
		ds.setMaxStatements(maxStatements);
		logger.info("maxStatements:" + maxStatements);
		idleConnectionTestPeriod = env.getProperty(prefix + "idle-connection-test-period", Integer.class, 0);
		if (idleConnectionTestPeriod == 0)
			idleConnectionTestPeriod = env.getProperty(prefix + "idleConnectionTestPeriod",
					Integer.class, 0);
		ds.setIdleConnectionTestPeriod(idleConnectionTestPeriod);
		logger.info("idleConnectionTestPeriod:" + idleConnectionTestPeriod);
		// The camelCase key is read when acquire-increment yields 0.
		acquireIncrement = env.getProperty(prefix + "acquire-increment", Integer.class, 0);
		if (acquireIncrement == 0)
			acquireIncrement = env.getProperty(prefix + "acquireIncrement", Integer.class, 0);
		ds.setAcquireIncrement(acquireIncrement);
		logger.info("acquireIncrement:" + acquireIncrement);
		// An explicit preferred-test-query equal to the default falls through to
		// preferredTestQuery.
		preferredTestQuery = env.getProperty(prefix + "preferred-test-query", "select 1 from dual");
		if (preferredTestQuery.equals("select 1 from dual"))
			preferredTestQuery = env.getProperty(prefix + "preferredTestQuery", "select 1 from dual");
		ds.setPreferredTestQuery(preferredTestQuery);
		logger.info("preferredTestQuery:" + preferredTestQuery);
		//1.获取数据库名
		getDbCatalog(ds.getJdbcUrl()).setDbCatalog(dbCatalog,ds.getUser(),dbType);
	}

	/**
	 * Encrypt-aware twin of buildC3p0: the same keys and defaults, except that the user name and
	 * password are read under names from encryptsNames.
	 */
	private void buildC3p0(Environment env, String prefix, List<String> encryptsNames, ComboPooledDataSource ds)
			throws Exception {
		String driverClassName = "", username = "", password = "";
		Integer minPoolSize = 20, maxPoolSize = 1000, initialPoolSize = 30, maxIdleTime = 10000, maxStatements = 1000,
				idleConnectionTestPeriod = 10000, acquireIncrement = 3;
		Boolean testConnectionOnCheckout = true;
		String preferredTestQuery = "select 1 from dual";
		String url = env.getProperty(prefix + "url", "");
		if ("".equals(url))
			url = env.getProperty(prefix + "driver-url", "");
		ds.setJdbcUrl(url);
		logger.info("url:" + url);
		// The lookup key is the list entry with the prefix removed, not a prefixed key.
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		ds.setUser(username);
		logger.info("username:" + username);
		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		ds.setPassword(password);
		logger.info("password:******");
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
			if ("".equals(driverClassName)) {
				driverClassName = env.getProperty(prefix + "driver-class-name", "");
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(prefix + "driver-class", "");
				}
			}
		}
		logger.info("driverClassName:" + driverClassName);
		ds.setDriverClass(driverClassName);
		// Same false-default rule as in buildC3p0: true under either key enables the checkout
		// test.
		testConnectionOnCheckout = env.getProperty(prefix + "test-connection-on-checkout", Boolean.class, false);
		if (!testConnectionOnCheckout)
			testConnectionOnCheckout = env.getProperty(prefix + "testConnectionOnCheckout", Boolean.class, false);
		logger.info("testConnectionOnCheckout:" + testConnectionOnCheckout);
		ds.setTestConnectionOnCheckout(testConnectionOnCheckout);
		// Numeric settings default to 0, maxPoolSize to 1000, and read the camelCase key only when
		// the first value is the default.
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, 1000);
		if (maxPoolSize == 1000)
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, 1000);
		logger.info("maxPoolSize:" + maxPoolSize);
		ds.setMaxPoolSize(maxPoolSize);
		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, 0);
		if (minPoolSize == 0)
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, 0);
		ds.setMinPoolSize(minPoolSize);
		logger.info("minPoolSize:" + minPoolSize);
		initialPoolSize = env.getProperty(prefix + "initial-pool-size", Integer.class, 0);
		if (initialPoolSize == 0)
			initialPoolSize = env.getProperty(prefix + "initialPoolSize", Integer.class, 0);
		ds.setInitialPoolSize(initialPoolSize);
		logger.info("initialPoolSize:" + initialPoolSize);
		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, 0);
		if (maxIdleTime == 0)
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, 0);
		ds.setMaxIdleTime(maxIdleTime);
		logger.info("maxIdleTime:" + maxIdleTime);
		maxStatements = env.getProperty(prefix + "max-statements", Integer.class, 0);
		if (maxStatements == 0)
			maxStatements = env.getProperty(prefix + "maxStatements", Integer.class, 0);
		ds.setMaxStatements(maxStatements);
		logger.info("maxStatements:" + maxStatements);
		idleConnectionTestPeriod = env.getProperty(prefix + "idle-connection-test-period", Integer.class,
				0);
		if (idleConnectionTestPeriod == 0)
			idleConnectionTestPeriod = env.getProperty(prefix + "idleConnectionTestPeriod",
					Integer.class, 0);
		ds.setIdleConnectionTestPeriod(idleConnectionTestPeriod);
		logger.info("idleConnectionTestPeriod:" + idleConnectionTestPeriod);
		acquireIncrement = env.getProperty(prefix + "acquire-increment", Integer.class, 0);
		if (acquireIncrement == 0)
			acquireIncrement = env.getProperty(prefix + "acquireIncrement", Integer.class, 0);
		ds.setAcquireIncrement(acquireIncrement);
		logger.info("acquireIncrement:" + acquireIncrement);
		preferredTestQuery = env.getProperty(prefix + "preferred-test-query", "select 1 from dual");
		if (preferredTestQuery.equals("select 1 from dual"))
			preferredTestQuery = env.getProperty(prefix + "preferredTestQuery", "select 1 from dual");
		ds.setPreferredTestQuery(preferredTestQuery);
		logger.info("preferredTestQuery:" + preferredTestQuery);
		//1.获取数据库名
		getDbCatalog(ds.getJdbcUrl()).setDbCatalog(dbCatalog,ds.getUser(),dbType);
	}

	/**
	 * Scans the list in order and returns the first entry that starts with the prefix and contains
	 * param anywhere, with the prefix removed. The match is a substring test, so
	 * "db.druid.old-username" also matches "username". The result is an empty string when the list
	 * is empty or no entry matches.
	 */
	private String getDbEncryptName(String prefix, String param, List<String> dbEncryptNamesResult) {
		String paramVal = "";
		for (String v : dbEncryptNamesResult) {
			if (v.startsWith(prefix) && v.indexOf(param) > -1) { //String#indexOf(String)方法，作用：返回第一次出现的指定子字符串在此字符串中的索引
				// replaceFirst takes the prefix as a regular expression, where '.' matches any
				// character. Since the entry starts with the prefix, that leading part is what
				// gets removed: prefix "db.druid." with entry "db.druid.enc-password" gives
				// "enc-password".
				paramVal = v.replaceFirst(prefix,"");
				break;
			}
		}
		// The loop stops at the first match, so a later entry that also matches is never used.
		return paramVal;
	}
	
	//1.获取数据库名
	private AbstractDataSourceConfig getDbCatalog(Properties prop){
		// An oracle XA name holds its URL under "URL", the key OracleXADataSource takes.
		if (!prop.containsKey("url"))
			return getDbCatalog(prop.getProperty("URL"));
		//jdbc:mysql://127.0.0.1:3306/arsenal?useSSL=false&useUnicode=true&characterEncoding=utf-8
		//从‘/’到‘？’之间的内容截取出来即可，看成是一个篮子，然后装东西，‘/’+1,
		int beginIndex = prop.getProperty("url").replaceFirst("\\?.*", "").lastIndexOf("/");
		int endIndex = prop.getProperty("url").indexOf("?");
		if (endIndex < 0) {
			endIndex = prop.getProperty("url").length();
		}
		// Only the part before the first '?' is searched for the last '/', so a '/' among the
		// parameters (serverTimezone=Asia/Shanghai) is skipped. With no '/', beginIndex is -1 and
		// the catalog starts at index 0; "" gives "".
		this.dbCatalog = prop.getProperty("url").substring(beginIndex+1,endIndex);
		// The tests use indexOf greater than 0, so a match at index 0 is ignored; URLs beginning
		// with "jdbc:" place the vendor word after it. The first word found anywhere in the URL
		// decides, including the host, the database name and the parameters.
		if(prop.getProperty("url").toLowerCase().indexOf("mysql")>0) {
			this.dbType = "mysql";
		}else if(prop.getProperty("url").toLowerCase().indexOf("oracle")>0) {
			this.dbType = "oracle";
		}else if(prop.getProperty("url").toLowerCase().indexOf("sqlserver")>0) {
			this.dbType = "sqlserver";
		}
		// Returns this so the caller can chain setDbCatalog, whose arguments are read after these
		// fields have been set.
		return this;
	}

	private AbstractDataSourceConfig getDbCatalog(String url){
		//jdbc:mysql://127.0.0.1:3306/arsenal?useSSL=false&useUnicode=true&characterEncoding=utf-8
		int beginIndex = url.replaceFirst("\\?.*", "").lastIndexOf("/");
		// A missing '?' makes indexOf return -1, which the next check replaces with the URL
		// length.
		int endIndex = url.indexOf("?");
		if (endIndex < 0) {
			endIndex = url.length();
		}
		this.dbCatalog = url.substring(beginIndex+1,endIndex);
		// If none of the three words appears, dbType is left as it was from an earlier parse.
		if(url.toLowerCase().indexOf("mysql")>0) {
			this.dbType = "mysql";
		}else if(url.toLowerCase().indexOf("oracle")>0) {
			this.dbType = "oracle";
		}else if(url.toLowerCase().indexOf("sqlserver")>0) {
			this.dbType = "sqlserver";
		}
		// Returned for chaining, as in the Properties overload.
		return this;
	}
}
