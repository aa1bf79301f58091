/*
 * Drives OrderService writes against t_order and t_stock, then checks what each RecordingTrigger
 * received. The AFTER triggers on t_order record old and new rows in rows. The BEFORE triggers on
 * t_stock record in rowsBefore. A negative qty makes a trigger throw. Before each test both tables
 * are recreated and every trigger's lists are cleared, because the trigger beans live on across
 * tests in the shared context.
 */
package app.trigger;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.dto.OrderDto;
import app.sdp.core.trigger.TriggerConst;
import app.service.OrderService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * NoSuchTrigger is listed on purpose so start-up reports an unknown name; OrderInsertTwinTrigger
 * is left out because a second INSERT trigger on t_order stops start-up.
 */
@SpringBootTest(properties = "sdp.frame.trigger-list=OrderInsertTrigger,OrderUpdateTrigger,OrderDeleteTrigger,"
		+ "NoSuchTrigger,StockBeforeInsertTrigger,StockBeforeDeleteTrigger,StockBeforeUpdateTrigger")
@ExtendWith(OutputCaptureExtension.class)
class TriggerTest {
	@Autowired
	private OrderService service;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private OrderInsertTrigger insertTrigger;
	@Autowired
	private OrderUpdateTrigger updateTrigger;
	@Autowired
	private OrderDeleteTrigger deleteTrigger;
	@Autowired
	private StockBeforeInsertTrigger stockInsertTrigger;
	@Autowired
	private StockBeforeDeleteTrigger stockDeleteTrigger;
	@Autowired
	private StockBeforeUpdateTrigger stockUpdateTrigger;
	/**
	 * Injects every RecordingTrigger bean, listed or not, so the clearing below reaches all of
	 * them.
	 */
	@Autowired
	private List<RecordingTrigger> recordingTriggers;

	@BeforeEach
	void tables() {
		for (String table : new String[]{"t_order", "t_stock"}) {
			// Dropping and recreating resets both the rows and the auto_increment counter, which
			// the test that inserts id 1 by hand relies on.
			jdbc.execute("drop table if exists " + table);
			jdbc.execute("create table " + table + "(id bigint auto_increment primary key, item varchar(20), qty int)");
		}
		recordingTriggers.forEach(trigger -> {
			trigger.rows().clear();
			trigger.rowsBefore().clear();
		});
	}

	@Test
	void startUpRegistersTheNamedTriggersAndReportsAnUnknownName(CapturedOutput output) {
		// Keys take the form "table|TYPE" and values "beanName|TIME"; the bean name is the simple
		// class name with a lower-case first letter.
		assertThat(TriggerConst.getTriggerMaps()).containsEntry("t_order|INSERT", "orderInsertTrigger|AFTER")
				.containsEntry("t_order|UPDATE", "orderUpdateTrigger|AFTER")
				.containsEntry("t_order|DELETE", "orderDeleteTrigger|AFTER")
				.containsEntry("t_stock|DELETE", "stockBeforeDeleteTrigger|BEFORE");
		// An unknown name is only logged; start-up goes on with the remaining triggers.
		assertThat(output).contains("简单类名NoSuchTrigger创建的触发器不存在");
	}

	@Test
	void eachStatementReachesItsOwnAfterTriggerWithTheOldAndNewRows() {
		OrderDto order = new OrderDto(null, "pen", 1);
		service.addOrder(order);
		assertThat(insertTrigger.rows()).hasSize(1);
		// An insert has no old row, so slot 0 is null; slot 1 holds the written row, including the
		// generated id that was also set on the dto.
		assertThat(insertTrigger.rows().get(0).get(0)).isNull();
		assertThat(insertTrigger.rows().get(0).get(1)).containsEntry("item", "pen").containsEntry("qty", 1)
				.containsEntry("id", order.getId()).doesNotContainValue(null);

		// The dto carries only id and qty, so the old row shows qty 1 and the new row qty 5.
		service.updateOrder(new OrderDto(order.getId(), null, 5));
		assertThat(updateTrigger.rows()).hasSize(1);
		assertThat(updateTrigger.rows().get(0).get(0)).containsEntry("qty", 1);
		assertThat(updateTrigger.rows().get(0).get(1)).containsEntry("qty", 5);

		service.deleteOrder(order.getId());
		assertThat(deleteTrigger.rows()).hasSize(1);
		assertThat(deleteTrigger.rows().get(0).get(0)).containsEntry("id", order.getId()).containsEntry("qty", 5);
		assertThat(deleteTrigger.rows().get(0).get(1)).isNull();
		// The insert and update counts stay at one, so the delete fired only the DELETE trigger.
		assertThat(insertTrigger.rows()).hasSize(1);
		assertThat(updateTrigger.rows()).hasSize(1);
	}

	@Test
	void beforeTriggersReceiveTheRowsBeforeTheStatementRuns() {
		service.addStock(new OrderDto(null, "ink", 3));
		// For a BEFORE insert, slot 1 holds the values the statement is about to write.
		Map<String, Object> inserted = stockInsertTrigger.rowsBefore().get(0).get(1);
		assertThat(inserted).containsEntry("item", "ink").containsEntry("qty", 3);
		// The insert must not reach the DELETE trigger of the same table.
		assertThat(stockDeleteTrigger.rowsBefore()).isEmpty();

		service.deleteStock("ink");
		assertThat(stockDeleteTrigger.rowsBefore()).hasSize(1);
		assertThat(stockDeleteTrigger.rowsBefore().get(0).get(0)).containsEntry("item", "ink").containsEntry("qty", 3);
		// The table is empty afterwards, so the BEFORE DELETE trigger let the statement run.
		assertThat(jdbc.queryForObject("select count(*) from t_stock", Integer.class)).isZero();
	}

	@Test
	void beforeUpdateTriggersReceiveEachOldRowWithTheValuesTheStatementWillWrite() {
		service.addStock(new OrderDto(null, "ink", 3));
		service.addStock(new OrderDto(null, "ink", 4));
		// "set item = ?, qty = qty + 1 where qty < ?": a bound value and an SQL expression.
		service.restock(new OrderDto(null, "pen", 10));
		List<List<Map<String, Object>>> rows = stockUpdateTrigger.rowsBefore();
		// Both ink rows (qty 3 and 4) match qty < 10, so there is one call per row, in insert
		// order.
		assertThat(rows).hasSize(2);
		for (int i = 0; i < 2; i++) {
			Map<String, Object> oldRow = rows.get(i).get(0), newRow = rows.get(i).get(1);
			assertThat(oldRow).containsEntry("item", "ink").containsEntry("qty", 3 + i);
			// The bound item replaces the old one, while the id carries over from the matched old
			// row.
			assertThat(newRow).containsEntry("item", "pen").containsEntry("id", oldRow.get("id"));
			// The new qty is computed from the expression: 3 + 1 = 4 for the first row and 4 + 1 =
			// 5 for the second. Comparing through Number keeps the check independent of the boxed
			// type.
			assertThat(((Number) newRow.get("qty")).intValue()).isEqualTo(4 + i);
		}
		assertThat(jdbc.queryForList("select qty from t_stock where item = 'pen' order by qty", Integer.class)).containsExactly(4, 5);

		// With qty now 4 and 5, qty < 0 matches no row, so the same live list stays at two
		// entries.
		service.restock(new OrderDto(null, "cap", 0));
		assertThat(rows).hasSize(2);
	}

	@Test
	void aFailingAfterTriggerFailsItsCallAndRollsItBack() {
		// Inserted directly, this row gives the delete below an old row with qty -1, and
		// RecordingTrigger checks the old row when there is no new one.
		jdbc.update("insert into t_order values (1, 'pen', -1)");
		// Each call fails with the trigger's message as root cause; the update's new row carries
		// qty -2.
		assertThatThrownBy(() -> service.addOrder(new OrderDto(null, "ink", -1))).hasRootCauseMessage("negative qty");
		assertThatThrownBy(() -> service.updateOrder(new OrderDto(1L, null, -2))).hasRootCauseMessage("negative qty");
		assertThatThrownBy(() -> service.deleteOrder(1L)).hasRootCauseMessage("negative qty");
		// Only the hand-inserted row is left, still at -1: the insert was undone, and the update
		// and delete left the row as it was.
		assertThat(jdbc.queryForList("select qty from t_order", Integer.class)).containsExactly(-1);
	}

	@Test
	void aFailedStatementLeavesNoAfterTriggerForTheNextCall() {
		OrderDto order = new OrderDto(null, "pen", 1);
		service.addOrder(order);
		// The value exceeds varchar(20), so the insert itself fails, and its AFTER trigger must
		// neither fire nor carry over into the next call.
		assertThatThrownBy(() -> service.addOrder(new OrderDto(null, "a name too long for its column", 1)));
		service.updateOrder(new OrderDto(order.getId(), null, 5));
		// One entry each shows the failed insert queued nothing for the update call.
		assertThat(insertTrigger.rows()).hasSize(1);
		assertThat(updateTrigger.rows()).hasSize(1);
	}

	@Test
	void anInnerServiceCallKeepsTheOuterCallsAfterTriggers() {
		service.addOrderThenLookUp(new OrderDto(null, "pen", 1));
		// Exactly one entry shows the inner service call neither dropped nor repeated the outer
		// insert's AFTER trigger.
		assertThat(insertTrigger.rows()).hasSize(1);
	}

	@Test
	void aStatementFiresOnlyTheTriggerOfItsOwnCommandAndTable() {
		// The deleted column lets the count query after the insert name a column that contains
		// "delete", which must not count as a DELETE on t_order.
		jdbc.execute("alter table t_order add deleted int default 0");
		jdbc.execute("drop table if exists t_order_line");
		jdbc.execute("create table t_order_line(item varchar(20))");
		// After the insert, a select whose column name holds "delete", in the same service call.
		assertThat(service.addOrderAndCount(new OrderDto(null, "pen", 1))).isOne();
		// t_order_line's name begins with t_order, yet deleting from it must not reach t_order's
		// DELETE trigger.
		service.deleteOrderLines("pen");
		assertThat(insertTrigger.rows()).hasSize(1);
		assertThat(deleteTrigger.rows()).isEmpty();
	}

	@Test
	void aMultiRowInsertWithAFunctionInItsValuesGivesOneNewRowEach() {
		// The second dto has a null item, but its new row shows NONE, so the trigger sees the
		// value the insert actually wrote; each row of the multi-row insert gives its own entry.
		service.addOrders(Arrays.asList(new OrderDto(null, "pen", 1), new OrderDto(null, null, 2)));
		assertThat(insertTrigger.rows()).hasSize(2);
		assertThat(insertTrigger.rows().get(0).get(1)).containsEntry("item", "pen").containsEntry("qty", 1);
		assertThat(insertTrigger.rows().get(1).get(1)).containsEntry("item", "NONE").containsEntry("qty", 2);
		service.deleteOrders(Arrays.asList("pen", "NONE"));
		// Deleting two items yields one old row each, so there are two entries.
		assertThat(deleteTrigger.rows()).hasSize(2);
	}
}
