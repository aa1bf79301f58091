/*
 * Starts the whole application with a chosen trigger list and expects start-up to fail twice. The
 * first failure comes from two INSERT triggers on one table. The second comes from a trigger
 * declared without a type. The root cause message names the table and the problem.
 */
package app.trigger;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.TestApplication;
import app.sdp.core.datasource.MyBatisConfig;
import app.sdp.core.trigger.TriggerConst;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;

class TriggerErrorTest {

	private void start(String triggerList) {
		// The trigger map and target data sources are static, so they are emptied first; otherwise
		// entries from an earlier context could cause or mask the error.
		TriggerConst.getTriggerMaps().clear();
		MyBatisConfig.targetDataSources.clear();
		// A failed start throws out of run; close only runs for a context that did start.
		new SpringApplicationBuilder(TestApplication.class).web(WebApplicationType.NONE)
				.run("--sdp.frame.trigger-list=" + triggerList).close();
	}

	@Test
	void aSecondTriggerForOneTableAndTypeOrOneWithoutTypeStopsTheStart() {
		assertThatThrownBy(() -> start("OrderInsertTrigger,OrderInsertTwinTrigger"))
				.hasRootCauseMessage("表t_orderINSERT类型的触发器已经存在，不能重复创建");
		assertThatThrownBy(() -> start("UntypedTrigger")).hasRootCauseMessage("表t_none上的触发器的类型必须是INSERT、DELETE、UPDATE");
	}
}
