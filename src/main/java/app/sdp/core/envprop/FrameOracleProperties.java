/*
 * Holds Oracle connection-pool settings that Spring Boot binds from sdp.datasource.oracle.*
 * properties. It has the same fields, defaults and name-splitting logic as the MySQL properties
 * class. Only the bound prefix, the fixed pool type and the data source name differ. Values reach
 * the fields only through the setters, so each getter returns either the configured value or its
 * initializer.
 */
package app.sdp.core.envprop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @Description  注入配置文件中Oracle连接池的基本元素
 */
@ConfigurationProperties(prefix="sdp.datasource.oracle")
@Component
public class FrameOracleProperties {
	/**
	 * url, username, password and driverclassname start null and have no default.
	 */
	private String url;
	private String username;
	private String password;
	private String driverclassname;
	
	private Boolean pinGlobalTxToPhysicalConnection=true;
	private Integer maxPoolSize=500;
	private Integer minPoolSize=1;
	private Integer maxLifeTime=20000;
	private Integer maxIdleTime=60;
	private Integer maintenanceInterval=60;
	private Integer borrowConnectionTimeout=10000;
	private Integer reapTimeout=0;
	/**
	 * The default validation query selects from dual, which Oracle provides. It can be replaced
	 * through the test-query property.
	 */
	private String testQuery="select 1 from dual";
	/**
	 * Single default name; for it, getUniqueDsNamesResult returns [default].
	 */
	private String uniqueDsNames = "default";
	
	public String[] getUniqueDsNamesResult() {
		String[] dsnames = new String[]{"default"};
		// A pipe must be present for any split: "x|y" gives [x, y]. A value with no pipe, even a
		// single custom name like "x", falls back to [default], and so does null. The pipe is
		// escaped because split reads its argument as a regular expression.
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

	/**
	 * Constant returns with no backing field or setter, so binding cannot change them.
	 */
	public String getPoolType(){
		return "oracle";
	}
	
	public String getDsName(){
		return "oracle.defaultDs";
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	
	public String getDriverclassname() {
		return driverclassname;
	}

	public void setDriverclassname(String driverclassname) {
		this.driverclassname = driverclassname;
	}

	public Boolean getPinGlobalTxToPhysicalConnection() {
		return pinGlobalTxToPhysicalConnection;
	}

	public void setPinGlobalTxToPhysicalConnection(
			Boolean pinGlobalTxToPhysicalConnection) {
		this.pinGlobalTxToPhysicalConnection = pinGlobalTxToPhysicalConnection;
	}

	public Integer getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(Integer maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public Integer getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(Integer minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public Integer getMaxLifeTime() {
		return maxLifeTime;
	}

	public void setMaxLifeTime(Integer maxLifeTime) {
		this.maxLifeTime = maxLifeTime;
	}

	public Integer getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(Integer maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public Integer getMaintenanceInterval() {
		return maintenanceInterval;
	}

	public void setMaintenanceInterval(Integer maintenanceInterval) {
		this.maintenanceInterval = maintenanceInterval;
	}

	public Integer getBorrowConnectionTimeout() {
		return borrowConnectionTimeout;
	}

	public void setBorrowConnectionTimeout(Integer borrowConnectionTimeout) {
		this.borrowConnectionTimeout = borrowConnectionTimeout;
	}

	public Integer getReapTimeout() {
		return reapTimeout;
	}

	public void setReapTimeout(Integer reapTimeout) {
		this.reapTimeout = reapTimeout;
	}

	public String getTestQuery() {
		return testQuery;
	}

	public void setTestQuery(String testQuery) {
		this.testQuery = testQuery;
	}
}
