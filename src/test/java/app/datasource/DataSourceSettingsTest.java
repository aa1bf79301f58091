/*
 * Starts a fresh non-web context for each scenario from command-line settings alone, then checks
 * how the framework builds data sources. The scenarios cover database support switched off,
 * encrypted credential names, a catalog taken from the URL, an Atomikos Oracle pool and the
 * messages logged or thrown for missing settings. start() closes any previous context and empties
 * the static targetDataSources map before running, so each context registers only its own sources.
 * close() also runs after every test.
 */
package app.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.TestApplication;
import app.dao.DsDao;
import app.sdp.core.datasource.MyBatisConfig;
import app.sdp.core.envprop.FrameProperties;
import app.sdp.generator.controller.GeneratorController;
import app.sdp.generator.utils.GeneralBuilderDto;

import com.atomikos.jdbc.AtomikosDataSourceBean;

import java.net.ServerSocket;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Contexts started with only the settings given here: no application.yml is read. */
@ExtendWith(OutputCaptureExtension.class)
class DataSourceSettingsTest {
	/**
	 * Prefix for properties of the Druid source keyed default, joined to a suffix such as url=.
	 */
	private static final String DEFAULT = "--sdp.datasource.druid.default.";
	private ConfigurableApplicationContext context;

	private ConfigurableApplicationContext start(String... settings) {
		close();
		// The map is static and outlives contexts; without clearing it, a source from an earlier
		// scenario could still be found.
		MyBatisConfig.targetDataSources.clear();
		String[] args = new String[settings.length + 1];
		// A config name with no matching file, so only the given arguments apply; for example, two
		// settings become a three-element array with this one first.
		args[0] = "--spring.config.name=sdp-none";
		System.arraycopy(settings, 0, args, 1, settings.length);
		// NONE keeps the context from starting any servlet server.
		context = new SpringApplicationBuilder(TestApplication.class).web(WebApplicationType.NONE).run(args);
		return context;
	}

	@AfterEach
	void close() {
		if (context != null) {
			context.close();
		}
	}

	@Test
	void withoutDatabaseSupportTheInMemoryDataSourceServesTheMapper() {
		start("--sdp.frame.support-database=false", "--sdp.frame.support-xa-datasource=false");
		// The table is created through the bean named default before the mapper reads it, so a
		// successful read shows the mapper uses that same source.
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean("default", DataSource.class));
		jdbc.execute("create table t_ds(name varchar(20))");
		jdbc.execute("insert into t_ds values ('inner')");
		assertThat(context.getBean(DsDao.class).name()).isEqualTo("inner");
	}

	@Test
	void encryptedNamesNameTheKeysThePoolLogsInWith() throws Exception {
		// Seeds database test with one t_ds row, first, which the pool must reach.
		Sql.database("test", "first");
		// The read of first is expected to succeed with the enc.* values listed in
		// db-encrypt-names rather than with username=nobody.
		start("--sdp.frame.support-xa-datasource=false", "--sdp.frame.support-db-encrypt=true",
				"--sdp.frame.db-encrypt-names=sdp.datasource.druid.default.enc.username|sdp.datasource.druid.default.enc.password",
				"--enc.username=root", "--enc.password=", "--sdp.datasource.druid.unique-ds-names=default",
				DEFAULT + "url=jdbc:mysql://127.0.0.1:3306/test", DEFAULT + "username=nobody",
				DEFAULT + "driver-class-name=com.mysql.cj.jdbc.Driver");
		assertThat(context.getBean(DsDao.class).name()).isEqualTo("first");
		// The encrypted builder also records the catalog the generator reads.
		GeneralBuilderDto dto = new GeneralBuilderDto();
		dto.setTableName("no_such_table");
		// A table absent from the database makes the generator answer with a message naming the
		// catalog, here test, taken from the URL.
		assertThat(context.getBean(GeneratorController.class).sdpGeneratorCode(dto)).containsEntry("msg", "表no_such_table在库test中不存在");
	}

	@Test
	void aSlashInTheUrlsParametersLeavesTheCatalogToThePath() {
		// The parameters after ? contain a slash (Asia/Shanghai), yet the catalog must still come
		// from the path segment, test.
		start("--sdp.frame.support-xa-datasource=false", "--sdp.datasource.druid.unique-ds-names=default",
				DEFAULT + "url=jdbc:mysql://127.0.0.1:3306/test?serverTimezone=Asia/Shanghai", DEFAULT + "username=root",
				DEFAULT + "driver-class-name=com.mysql.cj.jdbc.Driver");
		assertThat(context.getBean("frameProperties", FrameProperties.class).getDbCatalog()).isEqualTo("test");
	}

	@Test
	void oracleXaNamesBuildAPoolThatInitialises() throws Exception {
		// Port 0 lets the OS pick a free port; the socket closes at once, so nothing listens
		// there.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String oracle = "--sdp.datasource.oracle.default.";
		// The same checks run with encryption off and then on; each start() replaces the previous
		// context.
		for (String encrypt : new String[] {"false", "true"}) {
			start("--sdp.frame.support-db-encrypt=" + encrypt,
					"--sdp.frame.db-encrypt-names=sdp.datasource.oracle.default.enc.username|sdp.datasource.oracle.default.enc.password",
					"--enc.username=scott", "--enc.password=tiger", "--sdp.datasource.oracle.unique-ds-names=default",
					oracle + "url=jdbc:oracle:thin:@127.0.0.1:" + port + "/orcl", oracle + "username=scott", oracle + "password=tiger",
					oracle + "driver-class-name=oracle.jdbc.OracleDriver");
			// No Oracle server listens there: init() builds the pool, and its refused first connection is only logged.
			((AtomikosDataSourceBean) MyBatisConfig.targetDataSources.get("oracle.default")).init();
			FrameProperties frame = context.getBean("frameProperties", FrameProperties.class);
			// orcl is the part after the last slash of the thin URL.
			assertThat(frame.getDbCatalog()).isEqualTo("orcl");
			assertThat(frame.getDbType()).isEqualTo("oracle");
		}
	}

	@Test
	void missingSettingsAreReportedWithTheCodesMessages(CapturedOutput output) {
		// With no unique-ds-names the context still starts; the missing setting is only logged.
		start("--sdp.frame.support-xa-datasource=false");
		assertThat(output).contains("SDP 框架必须设置sdp.datasource.druid.uniqueDsNames");
		// A named source given only a url fails the start, and the missing key's prefix appears in
		// the stack trace.
		assertThatThrownBy(() -> start("--sdp.frame.support-xa-datasource=false", "--sdp.datasource.druid.unique-ds-names=default",
				DEFAULT + "url=jdbc:mysql://127.0.0.1:3306/test")).hasStackTraceContaining("sdp.datasource.druid.default.没有值设置");
		// Encryption switched on without db-encrypt-names is again logged rather than thrown.
		start("--sdp.frame.support-xa-datasource=false", "--sdp.frame.support-db-encrypt=true",
				"--sdp.datasource.druid.unique-ds-names=default", DEFAULT + "url=jdbc:mysql://127.0.0.1:3306/test",
				DEFAULT + "driver-class-name=com.mysql.cj.jdbc.Driver");
		assertThat(output).contains("数据库连接加密参数support-db-encrypt等于true时，必须设置db-encrypt-names值");
	}
}
