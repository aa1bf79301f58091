/*
 * Builds the framework's data-access stack. Every configured data source is created and registered
 * in a shared static map. That map is wrapped in a routing SDPDataSource, which feeds a
 * MyBatis-Plus session factory and the SDPSqlSessionTemplate used by mappers under app.dao.
 * dataSourceOne fills targetDataSources and the name lists, and dynamicDataSource,
 * sdpSqlSessionFactory and sqlSessionTemplate then chain through qualified bean names. The paging
 * and trigger interceptors become session factory plugins, and the catalog, user, type and dialect
 * passed to setDbCatalog are stored on FrameProperties.
 */
package app.sdp.core.datasource;

import app.sdp.core.envprop.FrameC3p0Properties;
import app.sdp.core.envprop.FrameDruidProperties;
import app.sdp.core.envprop.FrameMysqlProperties;
import app.sdp.core.envprop.FrameOracleProperties;
import app.sdp.core.envprop.FrameProperties;
import app.sdp.core.exception.SDPDatasourceException;
import app.sdp.core.trigger.TriggerInterceptor;
import app.sdp.core.util.SdpStarterUtils;

import com.baomidou.mybatisplus.autoconfigure.SpringBootVFS;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;
import com.github.pagehelper.PageInterceptor;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.logging.stdout.StdOutImpl;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.LocalCacheScope;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

@Configuration
@AutoConfigureBefore({FrameDataFactory.class})
@ConditionalOnMissingClass
@MapperScan(basePackages =  "app.dao",sqlSessionTemplateRef = "sqlSessionTemplate")
@EnableConfigurationProperties({ FrameProperties.class,FrameDruidProperties.class,FrameMysqlProperties.class,FrameOracleProperties.class})
public class MyBatisConfig  extends AbstractDataSourceConfig{
    private static final Logger logger = LoggerFactory.getLogger(MyBatisConfig.class);
    public static final String BASE_PACKAGE =  "app.dao";

    @Resource
    private FrameProperties frameProperties;
    @Resource
    private FrameDruidProperties frameDruidProperties;
    @Resource
    private FrameMysqlProperties frameMysqlProperties;
    @Resource
    private FrameOracleProperties frameOracleProperties;
    @Resource
    private FrameC3p0Properties frameC3p0Properties;
    // Qualified names such as druid.a, filled by getDatasourceNames in the order druid, mysql,
    // oracle, c3p0; the first entry becomes the default.
    private List<String> datasourceNames = new ArrayList();
    // Field names read from sdp.frame.db-encrypt-names, filled by getDbEncryptNamesResult and
    // passed to each encrypted build.
    private List<String> dbEncryptNamesResult = new ArrayList();

    // Fallback default key, replaced by the first configured name once getDatasourceNames
    // succeeds.
    private String defaultUniqueDsName = "druid.default";
    // Static so that SDPDataSource.closeDatasources can reach the same map; keys are the qualified
    // names, or innerDefault when database support is off.
    public static final Map<Object, Object> targetDataSources = new HashMap();

    // These values only decide whether each pool type is read; the names themselves come from the
    // matching properties bean.
    @Value("${sdp.datasource.druid.unique-ds-names:#{null}}")
    private String druidUniqueDsNames;
    @Value("${sdp.datasource.mysql.unique-ds-names:#{null}}")
    private String mysqlUniqueDsNames;
    @Value("${sdp.datasource.oracle.unique-ds-names:#{null}}")
    private String oracleUniqueDsNames;
    @Value("${sdp.datasource.c3p0.unique-ds-names:#{null}}")
    private String c3p0UniqueDsNames;
    @Value("${sdp.frame.db-encrypt-names:#{null}}")
    private String dbEncryptNames;

    /**
     * 初始化所有数据源并返回默认DataSource
     */
    @Primary
    @Bean(name = "default")
    public DataSource dataSourceOne(Environment env) {
        DataSource dataSourceDefault = null;

        // With database support off, one inner source is registered under innerDefault and no
        // configured names are read.
        if(!frameProperties.getSupportDatabase()) {
            logger.info("SDP Framework starts initializing Not Database support");
            dataSourceDefault = getInnerDataSource();
            targetDataSources.put("innerDefault",dataSourceDefault);
        }else {
            try {
                // getDatasourceNames is called here for its side effects: it fills datasourceNames
                // and moves defaultUniqueDsName to the first name, so it must run before the
                // builds below. If no names are set it throws, the trace is printed, and the build
                // continues with druid.default and an empty list.
                logger.info("SDP Framework starts initializing datasource uniqueDsNames:" + getDatasourceNames());
            } catch (SDPDatasourceException e) {
                e.printStackTrace();
            }
            String prefix = "sdp.datasource.";
            if(!frameProperties.isDbEncrypt()) {
                dataSourceDefault = getDataSource(env, prefix, defaultUniqueDsName);
            }else{
                try {
                    // Likewise fills dbEncryptNamesResult before the encrypted build reads it; an
                    // empty list throws and is only printed.
                    logger.info("项目已设置数据库连接加密参数:" + getDbEncryptNamesResult());
                }catch(SDPDatasourceException e){
                    e.printStackTrace();
                }
                dataSourceDefault = getDataSource(env, prefix, defaultUniqueDsName, dbEncryptNamesResult);
            }
            // Every build sets the catalog and user; the default source's are put back after the
            // loop, as the generator reads that source.
            String dbCatalog = frameProperties.getDbCatalog(), dbUser = frameProperties.getDbUser();
            // containsKey keeps any entry already in the static map, so each name is built once,
            // and the loop skips the default because it was built above. Example: with names
            // druid.a and mysql.c, druid.a is built as the default and mysql.c in the loop.
            if(!targetDataSources.containsKey(defaultUniqueDsName))
                targetDataSources.put(defaultUniqueDsName, dataSourceDefault);
            for (String dname : datasourceNames) {
                if(defaultUniqueDsName.equals(dname) || targetDataSources.containsKey(dname))continue;
                if(!frameProperties.isDbEncrypt())
                    targetDataSources.put(dname, getDataSource(env, prefix, dname));
                else
                    targetDataSources.put(dname, getDataSource(env, prefix, dname, dbEncryptNamesResult));
            }
            frameProperties.setDbCatalog(dbCatalog);
            frameProperties.setDbUser(dbUser);
        }
        // This is the primary DataSource bean, the inner source or the default build.
        return dataSourceDefault;
    }

    @Bean(name = "sdpDataSource", destroyMethod = "closeDatasources")
    public SDPDataSource dynamicDataSource(@Qualifier("default") DataSource dataSourceDefault) {
        SDPDataSource dataSource = new SDPDataSource();
        // The qualifier makes this bean depend on dataSourceOne, so targetDataSources is already
        // filled when the router receives it.
        dataSource.setTargetDataSources(targetDataSources);
        //设置默认的datasource
        dataSource.setDefaultTargetDataSource(dataSourceDefault);
        return dataSource;
    }

    @Bean(name = "sdpSqlSessionFactory")
    public SqlSessionFactory sdpSqlSessionFactory(@Qualifier("sdpDataSource") DataSource dataSource) throws Exception {
        return createSqlSessionFactory(dataSource);
    }

    @Bean(name = "sqlSessionTemplate")
    public SDPSqlSessionTemplate sqlSessionTemplate(@Qualifier("sdpSqlSessionFactory") SqlSessionFactory factory) throws Exception {
        try{
            // On any constructor failure a fresh SDPDatasourceException is printed and a null
            // template is returned.
            return new SDPSqlSessionTemplate(factory);
        }catch(Exception e){
            new SDPDatasourceException("MyBatisConfig[sqlSessionTemplate]").printStackTrace();
            return null;
        }
    }

    // DTO alias and mapper XML locations come from FrameProperties; if the mapper pattern cannot
    // be resolved, the error is logged and the factory is built without XML mappers.
    private SqlSessionFactory createSqlSessionFactory(DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean factoryBean = new MybatisSqlSessionFactoryBean();
        factoryBean.setDataSource(dataSource);
        factoryBean.setVfs(SpringBootVFS.class);
        factoryBean.setTypeAliasesPackage(frameProperties.getDto());
        try {
            factoryBean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources(frameProperties.getMapper()));
        }catch(IOException ioe){
            logger.error(ioe.getMessage());
        }
        // Plugins are registered in this order, paging then trigger.
        factoryBean.setPlugins(new Interceptor[]{getPageHelper(),getTriggerInterceptor()});// 分页插件与触发器插件
        MybatisConfiguration configuration = new MybatisConfiguration();
        // Maps a column such as user_name to the property userName.
        configuration.setMapUnderscoreToCamelCase(true);
        configuration.setLogImpl(StdOutImpl.class);
        //开启二级缓存
        configuration.setCacheEnabled(true);
        //一级缓存作用域为STATEMENT
        configuration.setLocalCacheScope(LocalCacheScope.STATEMENT);

        factoryBean.setConfiguration(configuration);
       // getObject builds the factory from the settings above, so every setter must run before it.
       return factoryBean.getObject();
    }

    // 分页插件
    @Bean
    public PageInterceptor getPageHelper() {
        PageInterceptor helper = new PageInterceptor();
        // Without a configured dialect the interceptor keeps its own defaults; the dialect is read
        // once, when this bean is created.
        if(frameProperties.getHelperDialect() != null) {
            logger.info("Initialize data dialect HelperDialect: " + frameProperties.getHelperDialect());
            Properties prop = new Properties();
            prop.put("helperDialect", frameProperties.getHelperDialect());
            helper.setProperties(prop);
        }
        return helper;
    }

    @Bean
    public TriggerInterceptor getTriggerInterceptor() {
        //mybatis触发器插件
        return new TriggerInterceptor();
    }

    // Joins the qualified names with | for logging, e.g. druid.a|druid.b|mysql.c. Each call
    // appends to datasourceNames, and an empty result throws SDPDatasourceException.
    private String getDatasourceNames() throws SDPDatasourceException{
        String names = "";
        if( druidUniqueDsNames != null) {
            for (String dsName : frameDruidProperties.getUniqueDsNamesResult())
                datasourceNames.add("druid."+dsName);
        }
        if( mysqlUniqueDsNames != null) {
            for (String dsName : frameMysqlProperties.getUniqueDsNamesResult())
                datasourceNames.add("mysql."+dsName);
        }
        if( oracleUniqueDsNames != null) {
            for (String dsName : frameOracleProperties.getUniqueDsNamesResult())
                datasourceNames.add("oracle."+dsName);
        }
        if( c3p0UniqueDsNames != null) {
            for (String dsName : frameC3p0Properties.getUniqueDsNamesResult())
                datasourceNames.add("c3p0."+dsName);
        }
        int c = 0;
        for (String dname : datasourceNames) {
            if(c ==0)
                names = dname;
            else
                names = names + "|" + dname;
            c ++;
        }
        if(datasourceNames.size() == 0) {
            logger.error("SDP 框架必须设置sdp.datasource.druid.uniqueDsNames或者sdp.datasource.mysql.uniqueDsNames或者sdp.datasource.oracle.uniqueDsNames的Atomikos的数据源唯一名称");
            throw new SDPDatasourceException("SDP 框架必须设置sdp.datasource.druid.uniqueDsNames或者sdp.datasource.mysql.uniqueDsNames或者sdp.datasource.oracle.uniqueDsNames的Atomikos的数据源唯一名称");
        }
        defaultUniqueDsName = datasourceNames.get(0);
        return names;
    }

    // Copies the configured encryption names into dbEncryptNamesResult and joins them with | for
    // logging, e.g. xxxx.username|xxxx.password; it throws when none are set.
    private String getDbEncryptNamesResult() throws SDPDatasourceException{
        String names = "";
        if(dbEncryptNames != null) {
            for (String encryptName : frameProperties.getDbEncryptNamesResult())
                dbEncryptNamesResult.add(encryptName);
        }
        int c = 0;
        for (String dname : dbEncryptNamesResult) {
            if(c ==0)
                names = dname;
            else
                names = names + "|" + dname;
            c ++;
        }
        if(dbEncryptNamesResult.size() == 0) {
            logger.error("数据库连接加密参数support-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
            throw new SDPDatasourceException("数据库连接加密参数support-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
        }
        return names;
    }

    @Override
    protected Boolean isXaDatasource(){
        return frameProperties.isXaDatasource();
    }

    // Stores what a data-source build reports on the shared FrameProperties. An empty dbType
    // leaves helperDialect unchanged, while mysql sets it to mysql. getPageHelper only sees a
    // dialect set before that bean is created.
    @Override
    protected void setDbCatalog(String catalog, String dbUser, String dbType){
        frameProperties.setDbCatalog(catalog);
        frameProperties.setDbUser(dbUser);
        frameProperties.setDbType(dbType);
        if(!SdpStarterUtils.isEmpty(dbType))
            frameProperties.setHelperDialect(dbType);
    }
}
