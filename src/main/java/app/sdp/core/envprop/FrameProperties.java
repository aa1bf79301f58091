/*
 * Holds framework settings bound from the sdp.frame property prefix, with the field initializers
 * acting as defaults whenever a key is absent. Spring Boot fills the bean through the setters at
 * startup, and other components then read it through the getters. The values cover pagination,
 * MyBatis mapper and config locations, the paging dialect, AspectJ pointcut expressions for the
 * service, DAO and controller layers, feature switches, and which datasource keys fall under
 * credential encryption. getDbEncryptNamesResult is the only method with logic: it turns the
 * pipe-separated key list into an array.
 */
package app.sdp.core.envprop;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "sdp.frame")
@Component
public class FrameProperties {

	// 数据库支持

	private Boolean supportDatabase = true;
	//分页大小
	private int pageSize = 10;
	
	//分页select标签
	@Deprecated
	private String selectTag;
	@Deprecated
	private String messageTag = "classpath:message.properties";
	//数据库中与DTO的包关系
	private String dto = "app.dto";
	//mapper文件存放相对路径

	private String mapper = "classpath:mapping/**/*.xml";

	private String mybatisConfig = "classpath:mybatis-config.xml";	//PageHelper插件支持的类型
	private String helperDialect = "mysql";

	private int txMethodTimeout = 50000;
	/**
	 * AspectJ execution pointcut matching any method of any type in app.service or its
	 * subpackages, with any return type and arguments; the DAO and controller expressions follow
	 * the same form for app.dao and app.action.
	 */
	private String txServicePackage = "execution (* app.service..*.*(..))";
	private String dbexchangePackage="execution(* app.dao..*.*(..))";
	private Boolean redisOpen = false;
	private Boolean job=false;

	/**
	 * 数据库连接配置加密/解密
	 */
	private Boolean supportDbEncrypt = false;
	/**
	 * Pipe-separated datasource property keys that the encryption setting covers; callers read
	 * them as an array through getDbEncryptNamesResult.
	 */
	private String dbEncryptNames = "spring.datasource.username|spring.datasource.password";

	private Boolean supportXaDatasource = true;
	
	/**
	 * The lists start empty rather than null, so reading them with nothing configured gives an
	 * empty list unless a setter passes null; indexed keys such as sdp.frame.trigger-list[0] bind
	 * into them.
	 */
	private List<String> triggerList = new ArrayList<String>();

	private String dbCatalog;
	private String dbUser;
	private String dbType;

	//报表
	private String excelTemplate= "classpath:template/**/*.xml";

	private String controllerPackage = "execution (* app.action..*.*(..))";

	private Boolean supportSignSecurity = false;

	private List<String> allowApiList = new ArrayList<>();

	private String rsaKeySecret = "classpath:secret/**/*.key";

	private Boolean hdfsOpen=false;
	
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getSelectTag() {
		return selectTag;
	}

	public void setSelectTag(String selectTag) {
		this.selectTag = selectTag;
	}

	public String getMessageTag() {
		return messageTag;
	}

	public void setMessageTag(String messageTag) {
		this.messageTag = messageTag;
	}

	public Boolean getSupportDatabase() {
		return supportDatabase;
	}

	public void setSupportDatabase(Boolean supportDatabase) {
		this.supportDatabase = supportDatabase;
	}

	public List<String> getTriggerList() {
		return triggerList;
	}

	public void setTriggerList(List<String> triggerList) {
		this.triggerList = triggerList;
	}

	/**
	 * Returns the same value as getSupportXaDatasource; JavaBeans treats an is prefix as a getter
	 * only for primitive boolean, so binding relies on the get form, and unboxing the result
	 * throws NullPointerException if the field was set to null.
	 */
	public Boolean isXaDatasource() {
		return supportXaDatasource;
	}

	public Boolean getSupportXaDatasource() {
		return supportXaDatasource;
	}

	public void setSupportXaDatasource(Boolean supportXaDatasource) {
		this.supportXaDatasource = supportXaDatasource;
	}

	public Boolean isDbEncrypt() {
		return supportDbEncrypt;
	}

	public Boolean getSupportDbEncrypt() {
		return supportDbEncrypt;
	}

	public void setSupportDbEncrypt(Boolean supportDbEncrypt) {
		this.supportDbEncrypt = supportDbEncrypt;
	}


	/**
	 * Splits on a literal pipe, escaped because split takes a regex. The default gives two
	 * entries, "a" gives ["a"], and null gives [""]; split drops trailing empty strings, so "a|b|"
	 * gives ["a","b"].
	 */
	public String[] getDbEncryptNamesResult() {
		// Starting with one empty string means a null setting still yields a non-null, one-element
		// array.
		String encryptsNames[]= {""};
		if(getDbEncryptNames()!=null){
			if(getDbEncryptNames().indexOf("|")>-1){
				encryptsNames = getDbEncryptNames().split("\\|");
			}else{
				encryptsNames[0]=getDbEncryptNames();
			}
		}
		return encryptsNames;
	}

	public String getDbEncryptNames() {
		return dbEncryptNames;
	}

	public void setDbEncryptNames(String dbEncryptNames) {
		this.dbEncryptNames = dbEncryptNames;
	}

	public Boolean getJob() {
		return job;
	}

	public void setJob(Boolean job) {
		this.job = job;
	}

	public Boolean getRedisOpen() {
		return redisOpen;
	}

	public void setRedisOpen(Boolean redisOpen) {
		this.redisOpen = redisOpen;
	}

	public int getTxMethodTimeout() {
		return txMethodTimeout;
	}

	public void setTxMethodTimeout(int txMethodTimeout) {
		this.txMethodTimeout = txMethodTimeout;
	}

	public String getTxServicePackage() {
		return txServicePackage;
	}

	public void setTxServicePackage(String txServicePackage) {
		this.txServicePackage = txServicePackage;
	}

	public String getDbexchangePackage() {
		return dbexchangePackage;
	}

	public void setDbexchangePackage(String dbexchangePackage) {
		this.dbexchangePackage = dbexchangePackage;
	}

	public String getHelperDialect() {
		return helperDialect;
	}

	public void setHelperDialect(String helperDialect) {
		this.helperDialect = helperDialect;
	}

	public String getMybatisConfig() {
		return mybatisConfig;
	}

	public void setMybatisConfig(String mybatisConfig) {
		this.mybatisConfig = mybatisConfig;
	}

	public String getDto() {
		return dto;
	}

	public void setDto(String dto) {
		this.dto = dto;
	}

	public String getMapper() {
		return mapper;
	}

	public void setMapper(String mapper) {
		this.mapper = mapper;
	}

	public String getDbCatalog() {
		return dbCatalog;
	}

	public void setDbCatalog(String dbCatalog) {
		this.dbCatalog = dbCatalog;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getExcelTemplate() {
		return excelTemplate;
	}

	public void setExcelTemplate(String excelTemplate) {
		this.excelTemplate = excelTemplate;
	}

	public String getControllerPackage() {
		return controllerPackage;
	}

	public void setControllerPackage(String controllerPackage) {
		this.controllerPackage = controllerPackage;
	}

	public Boolean getSupportSignSecurity() {
		return supportSignSecurity;
	}

	public void setSupportSignSecurity(Boolean supportSignSecurity) {
		this.supportSignSecurity = supportSignSecurity;
	}

	public List<String> getAllowApiList() {
		return allowApiList;
	}

	public void setAllowApiList(List<String> allowApiList) {
		this.allowApiList = allowApiList;
	}

	public String getRsaKeySecret() {
		return rsaKeySecret;
	}

	public void setRsaKeySecret(String rsaKeySecret) {
		this.rsaKeySecret = rsaKeySecret;
	}

	public Boolean getHdfsOpen() {
		return hdfsOpen;
	}

	public void setHdfsOpen(Boolean hdfsOpen) {
		this.hdfsOpen = hdfsOpen;
	}

}
