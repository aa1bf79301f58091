/*
 * Boots a context with XA on, a mysql.default source over sdp_xa and the Druid sources default and
 * second. It checks that the JTA manager and the Atomikos beans are in place, and that DsService
 * writes to test and sdp_xa commit together and roll back together. The tables are reset once,
 * before the tests.
 */
package app.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.sdp.core.datasource.MyBatisConfig;
import app.service.DsService;

import com.atomikos.jdbc.AtomikosDataSourceBean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * With support-xa-datasource on, both the druid and the mysql keys are registered as Atomikos
 * beans.
 */
@SpringBootTest(properties = {
		"sdp.frame.support-xa-datasource=true",
		"sdp.datasource.mysql.unique-ds-names=default",
		"sdp.datasource.mysql.default.url=jdbc:mysql://127.0.0.1:3306/sdp_xa",
		"sdp.datasource.mysql.default.username=root",
		"sdp.datasource.mysql.default.password=",
		"sdp.datasource.mysql.default.driver-class-name=com.mysql.cj.jdbc.Driver",
		"sdp.datasource.druid.unique-ds-names=default|second",
		"sdp.datasource.druid.second.url=jdbc:mysql://127.0.0.1:3306/sdp_second",
		"sdp.datasource.druid.second.username=root",
		"sdp.datasource.druid.second.password=",
		"sdp.datasource.druid.second.driver-class-name=com.mysql.cj.jdbc.Driver"})
class XaTransactionTest {
	@Autowired
	private DsService service;
	@Autowired
	private PlatformTransactionManager transactionManager;

	@BeforeAll
	static void twoEmptyTables() throws Exception {
		// sdp_xa is created over a connection to test, since it may not exist yet.
		Sql.run("test", "drop table if exists t_ds", "create table t_ds(name varchar(20))", "create database if not exists sdp_xa");
		Sql.run("sdp_xa", "drop table if exists t_ds", "create table t_ds(name varchar(20))");
		// sdp_second holds the row second, which queryNamesAcrossSources reads back between the
		// two kept rows.
		Sql.database("sdp_second", "second");
	}

	@Test
	void anAddMethodCommitsOrRollsBackBothXaDataSourcesTogether() throws Exception {
		assertThat(transactionManager).isInstanceOf(JtaTransactionManager.class);
		assertThat(MyBatisConfig.targetDataSources.get("druid.default")).isInstanceOf(AtomikosDataSourceBean.class);
		assertThat(MyBatisConfig.targetDataSources.get("mysql.default")).isInstanceOf(AtomikosDataSourceBean.class);
		service.addRows("kept", true, false);
		assertThatThrownBy(() -> service.addRows("lost", true, true)).hasRootCauseMessage("rolled back");
		// Both databases hold only kept: the failed call's inserts were undone in each.
		assertThat(Sql.names("test")).containsExactly("kept");
		assertThat(Sql.names("sdp_xa")).containsExactly("kept");
		// The Druid pool size reaches the Atomikos bean: a second default connection in the same transaction is served.
		assertThat(service.queryNamesAcrossSources()).containsExactly("kept", "second", "kept");
	}
}
