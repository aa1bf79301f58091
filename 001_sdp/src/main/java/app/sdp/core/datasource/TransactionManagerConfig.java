/*
 * Registers a DataSource-backed transaction manager, named transactionManager, and turns on
 * annotation-driven transactions, but only when sdp.frame.support-database is true. The
 * FrameAdviceInterceptor advisors autowire this manager by type.
 */
package app.sdp.core.datasource;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@ConditionalOnProperty(name = {"sdp.frame.support-database"}, havingValue = "true")
@EnableTransactionManagement
public class TransactionManagerConfig {
	
    @ConditionalOnProperty(name = {"sdp.frame.support-database"}, havingValue = "true")
    @Bean(name = "transactionManager")
    public PlatformTransactionManager transactionManager(DataSource dataSource) throws Throwable {
        // Work inside one transaction on this thread shares a single connection taken from the
        // given DataSource.
        return new DataSourceTransactionManager(dataSource);
    }
}
