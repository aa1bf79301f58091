package app.trigger;

import app.sdp.core.trigger.TriggerActuator;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Records the old and new rows it receives: after the service call, and on the statement's connection
 * (BEFORE triggers before the statement). There it refuses a row with a negative qty.
 */
public abstract class RecordingTrigger extends TriggerActuator {
	private final List<List<Map<String, Object>>> rows = new ArrayList<>();
	private final List<List<Map<String, Object>>> rowsBefore = new ArrayList<>();

	public List<List<Map<String, Object>>> rows() {
		return rows;
	}

	public List<List<Map<String, Object>>> rowsBefore() {
		return rowsBefore;
	}

	@Override
	protected void doActuator(Map<String, Object> oldRow, Map<String, Object> newRow) {
		rows.add(Arrays.asList(oldRow, newRow));
	}

	@Override
	protected void doActuator(Statement statement, ResultSet rs, Statement statementReserve, ResultSet rsReserve,
			Map<String, Object> oldRow, Map<String, Object> newRow) {
		rowsBefore.add(Arrays.asList(oldRow, newRow));
		if ((newRow != null ? newRow : oldRow).get("qty") instanceof Number qty && qty.intValue() < 0) {
			throw new IllegalArgumentException("negative qty");
		}
	}

	@Override
	public void initialTrigger() {
	}
}
