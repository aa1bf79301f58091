/*
 * Routing data source that picks its lookup key from DBContextHolder, so each connection request
 * goes to the target registered under the current key; on shutdown it closes the registered pools.
 */
package app.sdp.core.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class SDPDataSource  extends AbstractRoutingDataSource {

    private String uniqueResourceName;

    @Override
    protected Object determineCurrentLookupKey() {
        // A null or unknown key falls back to the default target set in dynamicDataSource, as
        // AbstractRoutingDataSource does by default.
        return DBContextHolder.getDatasourceType();
    }

    //所有数据源关闭
    public void closeDatasources() throws SQLException {
        // Closes the sources in the static map from MyBatisConfig rather than this router's own
        // copy; only Atomikos, Druid and C3P0 sources are closed, and others are left open.
        Map<Object, Object> targetDataSources = MyBatisConfig.targetDataSources;
        Iterator<Object> keys = targetDataSources.keySet().iterator();
        while (keys.hasNext()) {
            DataSource datasource = (DataSource) targetDataSources.get(keys.next());
            if(datasource instanceof AtomikosDataSourceBean)
                ((AtomikosDataSourceBean) datasource).close();
            if(datasource instanceof DruidDataSource)
                ((DruidDataSource) datasource).close();
            if(datasource instanceof ComboPooledDataSource)//C3P0数据源关闭
                ((ComboPooledDataSource) datasource).close();
        }
    }

    public String getUniqueResourceName() {
        return uniqueResourceName;
    }

    public void setUniqueResourceName(String uniqueResourceName) {
        this.uniqueResourceName = uniqueResourceName;
    }
}
