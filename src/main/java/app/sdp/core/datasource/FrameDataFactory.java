/*
 * Spring configuration that binds the framework's property classes and copies a few settings into
 * static fields on FrameConstant. It builds one Properties object (url, username, password,
 * driverClassName) per data source name for the druid, mysql, oracle and c3p0 groups. That map
 * goes to MybatisSessionManager when the dataFactory bean is created. When the context closes,
 * that bean deregisters the JDBC drivers DriverManager lists.
 */
package app.sdp.core.datasource;

import app.sdp.core.envprop.FrameC3p0Properties;
import app.sdp.core.envprop.FrameDruidProperties;
import app.sdp.core.envprop.FrameMysqlProperties;
import app.sdp.core.envprop.FrameOracleProperties;
import app.sdp.core.envprop.FrameProperties;
import app.sdp.core.exception.SDPDatasourceException;
import app.sdp.core.util.FrameConstant;
import app.sdp.core.util.MybatisSessionManager;

import jakarta.annotation.Resource;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration 
@EnableConfigurationProperties({
	FrameProperties.class,
	FrameDruidProperties.class,
	FrameMysqlProperties.class,
	FrameOracleProperties.class
})
public class FrameDataFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(FrameDataFactory.class);
	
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
	
	// The #{null} default leaves the field null when the property is absent; getDbProperties uses
	// it only as an on/off switch and reads the names from the matching properties bean.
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
	
	// Filled by getDbEncryptNamesResult; each entry is a full key prefix plus a name that contains
	// the parameter, as getDbEncryptName expects.
	private List<String> dbEncryptNamesResult = new ArrayList<>();
	
	// Set on this configuration object; the FrameDataFactory that initFrameDataFactory returns is
	// a separate instance whose field stays null.
	private Map<String, Properties> dbinfoData;
	
	@Bean
	public FrameConstant initFrameContants() {
		FrameConstant frameContants=new FrameConstant();
		// The values go into static fields, so code reads them through FrameConstant and the
		// returned instance carries no state of its own.
		FrameConstant.messageTag = frameProperties.getMessageTag();
		FrameConstant.pageSize = frameProperties.getPageSize();
		FrameConstant.selectTag = frameProperties.getSelectTag();
		return frameContants;
	}
	
	// Yields null when support-database is false. A data source without a driver class stops the
	// start with that message.
	@Bean(value="dataFactory",destroyMethod="destroyDriver")
	public FrameDataFactory initFrameDataFactory(Environment env) {
		try {
			//不需要启用dbfactory时，sdp.frame.supportDatabase配置false
			if(!frameProperties.getSupportDatabase()) {
				return null;
			}
			// This new instance becomes the dataFactory bean whose destroyDriver runs at shutdown;
			// the loading below uses this configuration's own fields.
			FrameDataFactory frameDataFactory=new FrameDataFactory();
			 
			dbinfoData = this.getDbProperties(env);
			// Map keys are the group plus the name, e.g. "druid.main" for
			// sdp.datasource.druid.main.
			MybatisSessionManager.initMybatisSessionManager(dbinfoData);
			
			return frameDataFactory;
		} catch (SDPDatasourceException e) {
			// Wrapping the checked exception makes bean creation fail, so a bad data source stops
			// the context from starting.
			throw new RuntimeException(e);
		}
	}
	
	private Map<String, Properties> getDbProperties(Environment env) throws SDPDatasourceException {
		
		Map<String, Properties> data=new HashMap<>();
		  
		String prefix="sdp.datasource.";
		// Shared by all four loops and overwritten for each name before it is stored.
		String driverClassName="";
		
		// Loads the name list before any lookup needs it; if the list is empty, the exception is
		// only printed and loading goes on.
		if(frameProperties.isDbEncrypt()) {
			try {
				this.getDbEncryptNamesResult();
			} catch (SDPDatasourceException e) {
				e.printStackTrace();
			}
		}
		
		// A group is read only when its unique-ds-names property is set.
		if(druidUniqueDsNames!= null) {
			String druidPrefix=prefix+"druid.";
			for(String dname:frameDruidProperties.getUniqueDsNamesResult()) {
				// Resetting the prefix keeps names from piling up: without it the second name "b"
				// would read keys under sdp.datasource.druid.a.b.
				druidPrefix=prefix+"druid.";
				Properties prop= new Properties();
				druidPrefix=druidPrefix+dname+".";
				
				// Prefers url and falls back to driver-url; a name with neither gets an empty url
				// and no error.
				String url=env.getProperty(druidPrefix+"url","");
                if("".equals(url)) {
                	url=env.getProperty(druidPrefix+"driver-url","");
                }
                prop.put("url", url);
                
               
                if(!frameProperties.isDbEncrypt()){
                	prop.put("username", env.getProperty(druidPrefix+"username",""));
                	prop.put("password", env.getProperty(druidPrefix+"password",""));	
                }else {
                	// With encryption on, the key read comes from getDbEncryptName and not from
                	// the prefix; no matching entry means an empty name.
                	prop.put("username", env.getProperty(this.getDbEncryptName(druidPrefix, "username"), ""));
                	prop.put("password", env.getProperty(this.getDbEncryptName(druidPrefix, "password"), ""));
                }
                
                
                // Four spellings are tried in order, driverclassname, driverClassName,
                // driver-class-name and driver-class, and the first non-empty one wins.
                driverClassName=env.getProperty(druidPrefix+"driverclassname","");
                if("".equals(driverClassName)) {
                	driverClassName=env.getProperty(druidPrefix+"driverClassName","");
                	if("".equals(driverClassName)) {
                		driverClassName=env.getProperty(druidPrefix+"driver-class-name","");
                		if("".equals(driverClassName)) {
                			driverClassName=env.getProperty(druidPrefix+"driver-class","");
                		}
                	}
                }
                prop.put("driverClassName", driverClassName);
                
                // Stored before the check, but a thrown exception discards the whole local map, so
                // a bad name never reaches MybatisSessionManager.
                data.put("druid."+dname, prop);
                // The message shows only the prefix, because driverClassName is empty when it is
                // built.
                if("".equals(driverClassName)) {
                	throw new SDPDatasourceException(druidPrefix+driverClassName+"没有值设置");
                }
			}
		}
		
		// Same steps as the druid group, reading under sdp.datasource.mysql. and storing under
		// "mysql."+name.
		if(mysqlUniqueDsNames!= null) {
			String mysqlPrefix=prefix+"mysql.";
			for(String dname:frameMysqlProperties.getUniqueDsNamesResult()) {
				mysqlPrefix=prefix+"mysql.";
				Properties prop= new Properties();
				mysqlPrefix=mysqlPrefix+dname+".";
				
				String url=env.getProperty(mysqlPrefix+"url","");
                if("".equals(url)) {
                	url=env.getProperty(mysqlPrefix+"driver-url","");
                }
                prop.put("url", url);
                
               
                if(!frameProperties.isDbEncrypt()){
                	prop.put("username", env.getProperty(mysqlPrefix+"username",""));
                	prop.put("password", env.getProperty(mysqlPrefix+"password",""));	
                }else {
                	prop.put("username", env.getProperty(this.getDbEncryptName(mysqlPrefix, "username"), ""));
                	prop.put("password", env.getProperty(this.getDbEncryptName(mysqlPrefix, "password"), ""));
                }
                
                
                driverClassName=env.getProperty(mysqlPrefix+"driverclassname","");
                if("".equals(driverClassName)) {
                	driverClassName=env.getProperty(mysqlPrefix+"driverClassName","");
                	if("".equals(driverClassName)) {
                		driverClassName=env.getProperty(mysqlPrefix+"driver-class-name","");
                		if("".equals(driverClassName)) {
                			driverClassName=env.getProperty(mysqlPrefix+"driver-class","");
                		}
                	}
                }
                prop.put("driverClassName", driverClassName);
                
                data.put("mysql."+dname, prop);
                if("".equals(driverClassName)) {
                	throw new SDPDatasourceException(mysqlPrefix+driverClassName+"没有值设置");
                }
			}
		}
		
		// Same steps for oracle, stored under "oracle."+name.
		if(oracleUniqueDsNames!= null) {
			String oraclePrefix=prefix+"oracle.";
			for(String dname:frameOracleProperties.getUniqueDsNamesResult()) {
				oraclePrefix=prefix+"oracle.";
				Properties prop= new Properties();
				oraclePrefix=oraclePrefix+dname+".";
				
				String url=env.getProperty(oraclePrefix+"url","");
                if("".equals(url)) {
                	url=env.getProperty(oraclePrefix+"driver-url","");
                }
                prop.put("url", url);
                
               
                if(!frameProperties.isDbEncrypt()){
                	prop.put("username", env.getProperty(oraclePrefix+"username",""));
                	prop.put("password", env.getProperty(oraclePrefix+"password",""));	
                }else {
                	prop.put("username", env.getProperty(this.getDbEncryptName(oraclePrefix, "username"), ""));
                	prop.put("password", env.getProperty(this.getDbEncryptName(oraclePrefix, "password"), ""));
                }
                
                driverClassName=env.getProperty(oraclePrefix+"driverclassname","");
                if("".equals(driverClassName)) {
                	driverClassName=env.getProperty(oraclePrefix+"driverClassName","");
                	if("".equals(driverClassName)) {
                		driverClassName=env.getProperty(oraclePrefix+"driver-class-name","");
                		if("".equals(driverClassName)) {
                			driverClassName=env.getProperty(oraclePrefix+"driver-class","");
                		}
                	}
                }
                prop.put("driverClassName", driverClassName);
                
                data.put("oracle."+dname, prop);
                if("".equals(driverClassName)) {
                	throw new SDPDatasourceException(oraclePrefix+driverClassName+"没有值设置");
                }
			}
		}
		
		// Same steps for c3p0, stored under "c3p0."+name.
		if(c3p0UniqueDsNames!= null) {
			String c3p0Prefix=prefix+"c3p0.";
			for(String dname:frameC3p0Properties.getUniqueDsNamesResult()) {
				c3p0Prefix=prefix+"c3p0.";
				Properties prop= new Properties();
				c3p0Prefix=c3p0Prefix+dname+".";
				
				String url=env.getProperty(c3p0Prefix+"url","");
                if("".equals(url)) {
                	url=env.getProperty(c3p0Prefix+"driver-url","");
                }
                prop.put("url", url);
                
               
                if(!frameProperties.isDbEncrypt()){
                	prop.put("username", env.getProperty(c3p0Prefix+"username",""));
                	prop.put("password", env.getProperty(c3p0Prefix+"password",""));	
                }else {
                	prop.put("username", env.getProperty(this.getDbEncryptName(c3p0Prefix, "username"), ""));
                	prop.put("password", env.getProperty(this.getDbEncryptName(c3p0Prefix, "password"), ""));
                }
                 
                driverClassName=env.getProperty(c3p0Prefix+"driverclassname","");
                if("".equals(driverClassName)) {
                	driverClassName=env.getProperty(c3p0Prefix+"driverClassName","");
                	if("".equals(driverClassName)) {
                		driverClassName=env.getProperty(c3p0Prefix+"driver-class-name","");
                		if("".equals(driverClassName)) {
                			driverClassName=env.getProperty(c3p0Prefix+"driver-class","");
                		}
                	}
                }
                prop.put("driverClassName", driverClassName);
                
                data.put("c3p0."+dname, prop);
                if("".equals(driverClassName)) {
                	throw new SDPDatasourceException(c3p0Prefix+driverClassName+"没有值设置");
                }
			}
		}
		
		return data;
	}
	
	public  void destroyDriver() {
		 logger.info("Destroy all loaded database driver");
		 // DriverManager lists only the drivers the calling class's loader can reach, so this
		 // deregisters that set.
		 for (Enumeration<Driver> enumeration = DriverManager.getDrivers(); enumeration.hasMoreElements();) { 
			Driver driver = enumeration.nextElement();
			try {
				DriverManager.deregisterDriver(driver);
			} catch (SQLException e) {
				// A failure is printed and the loop goes on, so one driver that fails to
				// deregister does not keep the others registered.
				e.printStackTrace();
			}
		 }
	}
	
	
	// Joins the entries with "|": ["x.username","x.password"] gives "x.username|x.password"; the
	// caller ignores the string and relies on the list being filled and on the exception when it
	// is empty.
	private String getDbEncryptNamesResult() throws SDPDatasourceException {

		String names="";
		// With db-encrypt-names unset, the list stays empty and the exception below follows.
		if(dbEncryptNames!=null){
			for(String encryptName:frameProperties.getDbEncryptNamesResult()) {
				dbEncryptNamesResult.add(encryptName);
			}
		}
		
		
		int c=0;
		for(String dname:dbEncryptNamesResult) {
			if(c==0) names=dname;
			else names=names+"|"+dname;
			c++;
		}
		
		if(dbEncryptNamesResult.size()==0){
			logger.error("数据库连接加密参数support-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
			throw new SDPDatasourceException("数据库连接加密参数support-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
		}
		return names;
	}
	
	// Returns the first entry that starts with the prefix and contains param, with the prefix
	// removed, or "" when none does. For prefix "sdp.datasource.druid.main." and param "password",
	// the entry "sdp.datasource.druid.main.enc-password" gives "enc-password", which the caller
	// reads as a property key on its own.
	private String getDbEncryptName(String prefix,String param) {
		 
		String paramVal="";
		
		for(String v:dbEncryptNamesResult) {
			// param may appear anywhere in the entry, so list order decides which entry wins when
			// more than one matches.
			if(v.startsWith(prefix) && v.indexOf(param)>-1){
				paramVal=v.replaceAll(prefix, "");
				break;
			}
		}
		
		return paramVal;
	}

}
