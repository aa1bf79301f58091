/*
 * Builds the primary MyBatis SqlSessionTemplate when sdp.frame.support-database is true, and binds
 * the mapper interfaces scanned under app.dao to it. The session factory takes three settings from
 * FrameProperties: the type alias package, the mapper XML location pattern and the MyBatis config
 * file. It installs two plugins: PageHelper pagination and the trigger interceptor.
 */
package app.sdp.core.datasource;

import app.sdp.core.envprop.FrameProperties;
import app.sdp.core.trigger.TriggerInterceptor;

import com.github.pagehelper.PageInterceptor;

import java.util.Properties;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.boot.autoconfigure.SpringBootVFS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * @see MyBatis的总配置类
 */
@Configuration
@ConditionalOnProperty(name = {"sdp.frame.support-database"}, havingValue = "true")
@MapperScan(basePackages = MyBatisConfig.BASE_PACKAGE, sqlSessionTemplateRef  = "sqlSessionTemplate")
@EnableConfigurationProperties(FrameProperties.class)
public class MyBatisConfig {
    private static final Logger logger = LoggerFactory.getLogger(MyBatisConfig.class);

    /**
     * Mapper接口所在包
     */
    public final static String BASE_PACKAGE = "app.dao";

    @Resource
	private FrameProperties frameProperties;

    /**
     * @see 主SqlSessionTemplate实例
     * */
    @Primary
    @Bean(name = "sqlSessionTemplate")
    public SqlSessionTemplate sqlSessionTemplate(DataSource dataSource)
            throws Exception {
        // @Primary makes this the template chosen when several are present. The session factory
        // behind it is built here and is not a bean of its own.
        return new SqlSessionTemplate(
                createSqlSessionFactory(dataSource));
    }

    /**
     * @see 创建SqlSessionFactory实例，并引用传入的数据源
     * */
    private SqlSessionFactory createSqlSessionFactory(DataSource dataSource)
            throws Exception {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        // SpringBootVFS lets MyBatis scan the alias package inside a packaged Spring Boot jar.
        bean.setVfs(SpringBootVFS.class);
        bean.setTypeAliasesPackage(frameProperties.getDto());
        bean.setMapperLocations(new PathMatchingResourcePatternResolver()
                .getResources(frameProperties.getMapper()));
        // 添加拦截器数组
        bean.setPlugins(new Interceptor[]{getPageHelper(),getTriggerInterceptor()});
        bean.setConfigLocation(new PathMatchingResourcePatternResolver().getResource(frameProperties.getMybatisConfig()));
        // getObject builds the factory right away, so a mapper path or config file that cannot be
        // read fails creation of the template bean.
        return bean.getObject();
    }

    /**
     * @see 分页插件
     * */
    @Bean
    public PageInterceptor getPageHelper() {
    	PageInterceptor helper = new PageInterceptor();
    	// With no dialect configured, the interceptor keeps its default properties and PageHelper
    	// works out the dialect from the connection.
    	if(frameProperties.getHelperDialect() != null){
    		logger.info("Initialize data dialect HelperDialect: " + frameProperties.getHelperDialect());
    		Properties prop = new Properties();
            prop.put("helperDialect", frameProperties.getHelperDialect());
            helper.setProperties(prop);
    	}
        return helper;
    }
    
    /**
     * @see 获取触发器拦截器
     * */
    @Bean
    public TriggerInterceptor getTriggerInterceptor() {
        return new TriggerInterceptor();
    }
}
