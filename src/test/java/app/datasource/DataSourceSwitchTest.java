/*
 * Runs one shared context with three sources: the default one reading database test, druid.second
 * and c3p0.default. Each database is seeded with its own t_ds row, so the value read shows which
 * source answered. The tests cover per-call switching by @DB, the generator's use of the default
 * catalog, the c3p0 pool type and the connections MybatisSessionManager holds.
 * getDefaultConnection and getTargetConnection return a held connection until closeConn releases
 * it.
 */
package app.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.dao.DsDao;
import app.sdp.core.datasource.MyBatisConfig;
import app.sdp.generator.controller.GeneratorController;
import app.sdp.generator.utils.GeneralBuilderDto;
import app.sdp.core.util.MybatisSessionManager;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Adds a second Druid source and a c3p0 source to the default one; the empty passwords match the
 * root login that Sql uses.
 */
@SpringBootTest(properties = {
		"sdp.datasource.druid.unique-ds-names=default|second",
		"sdp.datasource.druid.second.url=jdbc:mysql://127.0.0.1:3306/sdp_second",
		"sdp.datasource.druid.second.username=root",
		"sdp.datasource.druid.second.password=",
		"sdp.datasource.druid.second.driver-class-name=com.mysql.cj.jdbc.Driver",
		"sdp.datasource.c3p0.unique-ds-names=default",
		"sdp.datasource.c3p0.default.url=jdbc:mysql://127.0.0.1:3306/sdp_c3p0",
		"sdp.datasource.c3p0.default.username=root",
		"sdp.datasource.c3p0.default.password=",
		"sdp.datasource.c3p0.default.driver-class-name=com.mysql.cj.jdbc.Driver"})
class DataSourceSwitchTest {
	@Autowired
	private DsDao dao;
	@Autowired
	private GeneratorController generator;

	// Static and run once before any test, so every row exists before the first mapper call.
	@BeforeAll
	static void threeDatabases() throws Exception {
		Sql.database("test", "first");
		Sql.database("sdp_second", "second");
		Sql.database("sdp_c3p0", "third");
	}

	@Test
	void theDaoMethodsAnnotationSwitchesTheDataSourceForThatCall() {
		assertThat(dao.name()).isEqualTo("first");
		assertThat(dao.nameOnSecond()).isEqualTo("second");
		// Reading the default again shows the switch lasted only for the annotated call.
		assertThat(dao.name()).isEqualTo("first");
	}

	@Test
	void theGeneratorReadsTheDefaultSourcesDatabase() throws Exception {
		// The table exists only in sdp_second, so the refusal naming test shows that the generator
		// reads the default source.
		Sql.run("sdp_second", "create table if not exists t_only_second(id int)");
		GeneralBuilderDto dto = new GeneralBuilderDto();
		dto.setTableName("t_only_second");
		assertThat(generator.sdpGeneratorCode(dto)).containsEntry("msg", "表t_only_second在库test中不存在");
	}

	@Test
	void aC3p0NameBuildsAComboPooledDataSourceThatServesTheMapper() {
		// Keys in targetDataSources join the pool type and the name with a dot.
		assertThat(MyBatisConfig.targetDataSources.get("c3p0.default")).isInstanceOf(ComboPooledDataSource.class);
		assertThat(dao.nameOnC3p0()).isEqualTo("third");
	}

	@Test
	void mybatisSessionManagerKeepsOneConnectionPerThread() throws Exception {
		Connection first = MybatisSessionManager.getDefaultConnection();
		assertThat(first.getCatalog()).isEqualTo("test");
		// A second call returns the held connection, not a new one.
		assertThat(MybatisSessionManager.getDefaultConnection()).isSameAs(first);
		MybatisSessionManager.closeConn();
		// closeConn drops the held connection, so the next call opens another.
		assertThat(MybatisSessionManager.getDefaultConnection()).isNotSameAs(first);
		MybatisSessionManager.closeConn();
		assertThat(MybatisSessionManager.getTargetConnection("druid.second").getCatalog()).isEqualTo("sdp_second");
		// Released so that later tests start without a held connection.
		MybatisSessionManager.closeConn();
	}

	@Test
	void aKeyGetsItsOwnSourcesConnectionWhileTheDefaultOneIsHeld() throws Exception {
		try {
			assertThat(MybatisSessionManager.getDefaultConnection().getCatalog()).isEqualTo("test");
			assertThat(MybatisSessionManager.getTargetConnection("druid.second").getCatalog()).isEqualTo("sdp_second");
			// After the keyed lookup, the default call still yields a connection on test.
			assertThat(MybatisSessionManager.getDefaultConnection().getCatalog()).isEqualTo("test");
		} finally {
			MybatisSessionManager.closeConn();
		}
	}

	@Test
	void aConnectionThatCannotBeMadeFailsWithItsCause() {
		// No source is registered as druid.none; the failure surfaces with a fixed message
		// wrapping a NullPointerException.
		assertThatThrownBy(() -> MybatisSessionManager.getTargetConnection("druid.none"))
				.hasMessage("MybatisSessionManager[getConnection]").hasCauseInstanceOf(NullPointerException.class);
	}
}
