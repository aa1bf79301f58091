/*
 * Holds a data source key per thread, which DBExchangeAdvice sets before each advised DAO call,
 * and a static list of keys that containsDataSource searches.
 */
package app.sdp.core.datasource;

import java.util.ArrayList;
import java.util.List;

public class DBContextHolder {

    /**
     * Each thread reads only its own key; a thread that never set one, or whose key was removed,
     * reads null.
     */
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();
    public static List<String> dataSourceKeys = new ArrayList<String>();

   
    public static void setDatasourceType(String dbType) {
        contextHolder.set(dbType);
    }
     
    public static String getDatasourceType() {
        return contextHolder.get();
    }
    
    public static void clearDatasourceType() {
        contextHolder.remove();
    }
     
    public static boolean containsDataSource(String dataSourceId){
        return dataSourceKeys.contains(dataSourceId);
    }
    
    
 

}
