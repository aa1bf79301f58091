package app.sdp.core.datasource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * The framework's SqlSessionTemplate, built on the routing data source's session factory.
 */
public class SDPSqlSessionTemplate extends SqlSessionTemplate {
	public SDPSqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		super(sqlSessionFactory);
	}
}
