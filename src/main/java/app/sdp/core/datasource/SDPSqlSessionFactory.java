/*
 * Empty subclass of the Spring SqlSessionFactoryBean with no added behaviour.
 */
package app.sdp.core.datasource;

import org.mybatis.spring.SqlSessionFactoryBean;

public class SDPSqlSessionFactory extends SqlSessionFactoryBean {
}
