/*
 * Request body for code generation. CommonUtils replaces its blank fields with defaults.
 */
package app.sdp.generator.utils;

/**
 * 代码生成请求参数（POST /sdp/toolcode 的请求体）
 */
public class GeneralBuilderDto {
    private String tableName;
    /**
     * When blank, CommonUtils.serviceName falls back to the application's name.
     */
    private String serviceName;
    /**
     * Preset, so a request that omits the author still has one.
     */
    private String author = "示例公司";
    /**
     * Like the other three package fields, a blank value is replaced: with app.dto here, and with
     * app.dao, app.service and app.action for the others.
     */
    private String dtoPackages;
    private String mapperPackages;
    private String servicePackages;
    private String controllerPackages;
    /**
     * Defaults to true when the request omits it.
     */
    private Boolean enableSwagger = true;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDtoPackages() {
        return dtoPackages;
    }

    public void setDtoPackages(String dtoPackages) {
        this.dtoPackages = dtoPackages;
    }

    public String getMapperPackages() {
        return mapperPackages;
    }

    public void setMapperPackages(String mapperPackages) {
        this.mapperPackages = mapperPackages;
    }

    public String getServicePackages() {
        return servicePackages;
    }

    public void setServicePackages(String servicePackages) {
        this.servicePackages = servicePackages;
    }

    public String getControllerPackages() {
        return controllerPackages;
    }

    public void setControllerPackages(String controllerPackages) {
        this.controllerPackages = controllerPackages;
    }

    public Boolean getEnableSwagger() {
        return enableSwagger;
    }

    public void setEnableSwagger(Boolean enableSwagger) {
        this.enableSwagger = enableSwagger;
    }
}
