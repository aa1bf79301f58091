/*
 * Chooses the transaction manager for the routing data source. When FrameProperties reports XA
 * data sources, Atomikos user-transaction and transaction-manager beans are created and wrapped in
 * a JtaTransactionManager. Otherwise both of those beans are null, and a
 * DataSourceTransactionManager runs local transactions on sdpDataSource.
 */
package app.sdp.core.datasource;

import app.sdp.core.envprop.FrameProperties;

import com.atomikos.icatch.jta.UserTransactionImp;
import com.atomikos.icatch.jta.UserTransactionManager;

import jakarta.annotation.Resource;
import jakarta.transaction.TransactionManager;
import jakarta.transaction.UserTransaction;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.jta.JtaTransactionManager;

@Configuration
@AutoConfigureBefore({FrameDataFactory.class})
@ConditionalOnMissingClass
@ComponentScan
@EnableTransactionManagement
public class TransactionManagerConfig {

    // Passed to setTransactionTimeout, which takes seconds, so the default is 10000 seconds.
    @Value("${sdp.frame.jta-tx-timeout:10000}")
    private int JTA_TX_TIMEOUT=10000;

    @Resource
    private FrameProperties frameProperties;

    @Bean(name = "userTransaction")
    public UserTransaction userTransaction() throws Throwable {
        if(frameProperties.isXaDatasource()) {
            UserTransaction userTransactionImp = new UserTransactionImp();
            userTransactionImp.setTransactionTimeout(JTA_TX_TIMEOUT);
            return userTransactionImp;
        }
        return null;
    }

    @Bean(name = "atomikosTransactionManager",initMethod = "init",destroyMethod = "close")
    public TransactionManager atomikosTransactionManager() throws Throwable {
        if(frameProperties.isXaDatasource()) {
            UserTransactionManager userTransactionManager = new UserTransactionManager();
            // With false, closing the manager does not force shutdown while transactions are
            // pending.
            userTransactionManager.setForceShutdown(false);
            return userTransactionManager;
        }
        return null;
    }

    @Bean(name = "transactionManager")
    @DependsOn({"userTransaction","atomikosTransactionManager"})
    public PlatformTransactionManager transactionManager(@Qualifier("sdpDataSource") DataSource dataSource) throws Throwable {
        if(frameProperties.isXaDatasource()) {
            // Inside this @Configuration class these calls return the container's beans rather
            // than new instances, and DependsOn ensures both exist first.
            return new JtaTransactionManager(userTransaction(), atomikosTransactionManager());
        }else
            return new DataSourceTransactionManager(dataSource);//本地事务
    }
}
