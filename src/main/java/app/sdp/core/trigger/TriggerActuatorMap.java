/*
 * Plain holder for trigger settings: whether triggering is on (default false), the table, the
 * TriggerType and a constant key. It has only getters and setters and no logic.
 */
package app.sdp.core.trigger;

public class TriggerActuatorMap {
	private boolean isTrigger = false;
	private String table;
	private TriggerType type;
	private String triggerConstKey;
	
	public String getTriggerConstKey() {
		return triggerConstKey;
	}
	public void setTriggerConstKey(String triggerConstKey) {
		this.triggerConstKey = triggerConstKey;
	}
	public boolean isTrigger() {
		return isTrigger;
	}
	public void setTrigger(boolean isTrigger) {
		this.isTrigger = isTrigger;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public TriggerType getType() {
		return type;
	}
	public void setType(TriggerType type) {
		this.type = type;
	}
	
}
