/*
 * Holds the framework settings that Spring Boot binds through the setters from configuration keys
 * under the sdp.frame prefix, so any field whose key is absent keeps its initializer default.
 * Other beans, such as ReportConfig, inject this component and read the values through the
 * getters; nothing here checks or converts a value once it is bound.
 */
package app.sdp.core.envprop;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 功能说明: SDP框架外部配置参数设置
 */
@ConfigurationProperties("sdp.frame")
@Component
public class FrameProperties {
    /** 框架配置参数开始 */

    private Boolean supportDatabase = true;
    /**
     * 功能说明: 设置分页条数
     */
    private int pageSize = 10;
    /**
     * 功能说明: 设置DTO扫描包路径
     */
    private String dto = "app.dto";
    /**
     * 功能说明: 设置Mybatis的Mapper扫描包路径
     */
    private String mapper = "classpath:mapping/**/*.xml";
    /**
     * 功能说明: 设置Mybatis的config路径
     */
    private String mybatisConfig = "classpath:mybatis-config.xml";

    /**
     * 功能说明: 设置数据库类型
     */
    private String helperDialect = "mysql";

    /**
     * 功能说明: 设置事务最大响应时间
     */
    private int txMethodTimeout = 50000;

    /**
     * 功能说明: 设置拦截的service包，需为包全路径
     */
    private String txServicePackage = "execution (* app.service..*.*(..))";

    /**
     * 功能说明: 设置拦截的Dao包，需为包全路径
     */
    private String dbexchangePackage = "execution(* app.dao..*.*(..))";
    /**
     * 功能说明: 设置是否启动Redis
     */
    private Boolean redisOpen = false;
    /**
     * 功能说明: 设置是否开启框架定时任务
     */
    private Boolean job = false;
    /**
     * 功能说明: 设置数据库是否开启存储加密
     */
    private Boolean supportDbEncrypt = false;

    /**
     * 功能说明: 设置触发器列表
     */
    private List<String> triggerList = new ArrayList<String>();
    /**
     * 功能说明: 设置Excel模板文件扫描路径
     */
    private String excelTemplate = "classpath:template/**/*.xml";
    /**
     * 功能说明: 控制器(Control/Action)包全路径名
     */
    private String controllerPackage = "execution (* app.action..*.*(..))";
    /**
     * 功能说明: 是否开启SDP文件上传
     */
    private Boolean multipartOpen = false;
    /**
     * 功能说明: 是否开启SDP文件上传（针对微服务）
     */
    private Boolean feignMultipartOpen = false;

    /**
     * 框架配置参数结束
     */

    public int getPageSize() {
        // Starts at 10 when no page size is configured; no range check is made, so zero or a
        // negative number is returned as set.
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The only flag that starts true; every other Boolean setting here starts false.
     */
    public Boolean getSupportDatabase() {
        return supportDatabase;
    }

    public void setSupportDatabase(Boolean supportDatabase) {
        this.supportDatabase = supportDatabase;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller adding to it changes the
     * configuration; it starts as an empty list, not null.
     */
    public List<String> getTriggerList() {
        return triggerList;
    }

    public void setTriggerList(List<String> triggerList) {
        this.triggerList = triggerList;
    }

    /**
     * Reads the same field as getSupportDbEncrypt, so both names always report the one setting.
     */
    public Boolean isDbEncrypt() {
        return supportDbEncrypt;
    }

    public Boolean getSupportDbEncrypt() {
        return supportDbEncrypt;
    }

    public void setSupportDbEncrypt(Boolean supportDbEncrypt) {
        this.supportDbEncrypt = supportDbEncrypt;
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

    /**
     * Starts at 50000; nothing here defines its unit, which is left to the code that reads it.
     */
    public int getTxMethodTimeout() {
        return txMethodTimeout;
    }

    public void setTxMethodTimeout(int txMethodTimeout) {
        this.txMethodTimeout = txMethodTimeout;
    }

    /**
     * Despite the name, the value is an AspectJ execution pointcut expression, not a plain package
     * name; the default matches every method of every type in app.service or its subpackages.
     */
    public String getTxServicePackage() {
        return txServicePackage;
    }

    public void setTxServicePackage(String txServicePackage) {
        this.txServicePackage = txServicePackage;
    }

    /**
     * Same pointcut form, defaulting to every method under app.dao.
     */
    public String getDbexchangePackage() {
        return dbexchangePackage;
    }

    public void setDbexchangePackage(String dbexchangePackage) {
        this.dbexchangePackage = dbexchangePackage;
    }

    /**
     * Defaults to mysql and is stored as given, without checking it against known dialects.
     */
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

    /**
     * A plain package name, unlike the pointcut settings, defaulting to app.dto.
     */
    public String getDto() {
        return dto;
    }

    public void setDto(String dto) {
        this.dto = dto;
    }

    /**
     * A resource pattern, not a package: the ** in the default matches XML files in mapping and
     * any of its subdirectories on the classpath.
     */
    public String getMapper() {
        return mapper;
    }

    public void setMapper(String mapper) {
        this.mapper = mapper;
    }

    /**
     * ReportConfig resolves this pattern into template resources at startup; if it is null,
     * ReportConfig skips building its Excel helper and logs that instead.
     */
    public String getExcelTemplate() {
        return excelTemplate;
    }

    public void setExcelTemplate(String excelTemplate) {
        this.excelTemplate = excelTemplate;
    }

    /**
     * Another pointcut expression, defaulting to every method under app.action.
     */
    public String getControllerPackage() {
        return controllerPackage;
    }

    public void setControllerPackage(String controllerPackage) {
        this.controllerPackage = controllerPackage;
    }

    public Boolean getMultipartOpen() {
        return multipartOpen;
    }

    public void setMultipartOpen(Boolean multipartOpen) {
        this.multipartOpen = multipartOpen;
    }

    /**
     * Kept apart from getMultipartOpen, so the two upload flags are set independently, and both
     * start false.
     */
    public Boolean getFeignMultipartOpen() {
        return feignMultipartOpen;
    }

    public void setFeignMultipartOpen(Boolean feignMultipartOpen) {
        this.feignMultipartOpen = feignMultipartOpen;
    }
}
