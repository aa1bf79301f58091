/*
 * Fluent builder that collects generator settings. In gen it walks the chosen tables: for each one
 * it reads the columns from MysqlDatabase, derives a class stem, and hands itself and the columns
 * to five generator classes in turn. gen passes the builder itself to those classes, so the
 * settings must be made before gen is called.
 */
package app.sdp.generator.generator;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.generator.databasehelper.MysqlDatabase;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码生成构建者：设置作者、输出路径与各层包名，再按表生成 Dto、Dao、Dao.xml、Service 与 Action
 */
public class GeneralBuilder {
    /**
     * Supplies the column lists, and the schema-wide table list when allTables is set.
     */
    private MysqlDatabase database;
    /**
     * Tables named one by one through tables(), kept in call order. Duplicates are kept, so a name
     * added twice is generated twice.
     */
    private List<String> tables = new ArrayList<>();
    /**
     * When true, gen ignores the named tables and uses every base table of the schema.
     */
    private boolean allTables;
    private String fileResourcePath;

    /**
     * These fields are package-private, so the generator classes in this package can read the
     * settings straight off the builder.
     */
    String author;
    String filePath;
    String packages;
    String entityPackages;
    String mapperPackages;
    String servicePackages;
    String controllerPackages;
    boolean enableSwagger;

    /**
     * Private, so instances come only from create, which needs the database first.
     */
    private GeneralBuilder(MysqlDatabase database) {
        this.database = database;
    }

    public static GeneralBuilder create(MysqlDatabase database) {
        return new GeneralBuilder(database);
    }

    public GeneralBuilder author(String author) {
        this.author = author;
        return this;
    }

    /**
     * The source root the Java files are written under, e.g. "src/main/java/".
     */
    public GeneralBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * The resource root the mapper XML is written under; it ends with a separator.
     */
    public GeneralBuilder fileResourcePath(String fileResourcePath) {
        this.fileResourcePath = fileResourcePath;
        return this;
    }

    public GeneralBuilder entityPackages(String entityPackages) {
        this.entityPackages = entityPackages;
        return this;
    }

    public GeneralBuilder mapperPackages(String mapperPackages) {
        this.mapperPackages = mapperPackages;
        return this;
    }

    public GeneralBuilder servicePackages(String servicePackages) {
        this.servicePackages = servicePackages;
        return this;
    }

    public GeneralBuilder controllerPackages(String controllerPackages) {
        this.controllerPackages = controllerPackages;
        return this;
    }

    /**
     * Adds one table per call; chain several calls to add several tables.
     */
    public GeneralBuilder tables(String table) {
        this.tables.add(table);
        return this;
    }

    public GeneralBuilder allTables() {
        this.allTables = true;
        return this;
    }

    public GeneralBuilder enableSwagger(boolean enableSwagger) {
        this.enableSwagger = enableSwagger;
        return this;
    }

    public String getFileResourcePath() {
        return fileResourcePath;
    }

    /**
     * Generates the five files of each table of the data source's schema: user_info gives the
     * class stem UserInfo. A table without columns does not exist, and nothing is written for it.
     */
    public void gen(String serviceName, FrameProperties frameProperties) throws Exception {
        // The schema comes from the framework properties' catalog, not from any builder setting.
        String catalog = frameProperties.getDbCatalog();
        List<String> names = allTables ? database.getTables(catalog) : tables;
        for (String table : names) {
            List<ColumnInfo> columnInfos = database.getColumns(catalog, table);
            // An unknown table stops the whole run with an exception, so tables after it in the
            // list are not generated.
            if (columnInfos.isEmpty()) {
                throw new IllegalArgumentException("表" + table + "在库" + catalog + "中不存在");
            }
            // For example, order_item gives OrderItem, the stem that all five generators share.
            String className = CommonUtils.capitalName(table);
            // The order is DTO first, then Dao, Dao.xml, Service and Action. Each gets the same
            // stem and columns, and only the Action also gets the service name.
            new MakeDTO(this, className, columnInfos).makeClass();
            new MakeDao(this, className, columnInfos).makeClass();
            new MakeDaoXml(this, className, columnInfos).makeClass();
            new MakeService(this, className, columnInfos).makeClass();
            new MakeController(this, className, columnInfos, serviceName).makeClass();
        }
    }
}
