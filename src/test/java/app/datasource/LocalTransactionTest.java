/*
 * Checks against database test that, without XA, the context uses a DataSourceTransactionManager.
 * It also checks that DsService's add methods commit on return and roll back when they throw, and
 * what its get methods report about the transaction. Each test starts from an empty t_ds.
 */
package app.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.sdp.core.envprop.FrameProperties;
import app.service.DsService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The oracle dialect set here is expected to give way to the one the URL implies, as the last test
 * checks.
 */
@SpringBootTest(properties = "sdp.frame.helper-dialect=oracle")
class LocalTransactionTest {
	@Autowired
	private DsService service;
	@Autowired
	private PlatformTransactionManager transactionManager;
	@Autowired
	private FrameProperties frameProperties;

	@BeforeEach
	void emptyTable() throws Exception {
		Sql.run("test", "drop table if exists t_ds", "create table t_ds(name varchar(20))");
	}

	@Test
	void addMethodsCommitOnReturnAndRollBackOnAThrow() throws Exception {
		assertThat(transactionManager).isInstanceOf(DataSourceTransactionManager.class);
		service.addRows("kept", false, false);
		// The failing call's row is rolled back, leaving only kept in test.
		assertThatThrownBy(() -> service.addRows("lost", false, true)).hasRootCauseMessage("rolled back");
		assertThat(Sql.names("test")).containsExactly("kept");
	}

	@Test
	void getMethodsRunReadOnlyOutsideATransaction() {
		assertThat(service.getTransactionState()).containsExactly(false, true);
	}

	@Test
	void thePageDialectAndCatalogFollowTheUrl() {
		assertThat(frameProperties.getHelperDialect()).isEqualTo("mysql");
		assertThat(frameProperties.getDbCatalog()).isEqualTo("test");
	}
}
