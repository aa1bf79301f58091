/*
 * BEFORE UPDATE trigger on t_stock; its rows land in rowsBefore, and a negative qty is refused.
 */
package app.trigger;

import app.sdp.core.trigger.Trigger;
import app.sdp.core.trigger.TriggerTime;
import app.sdp.core.trigger.TriggerType;

import org.springframework.stereotype.Component;

@Component
@Trigger(table = "t_stock", type = TriggerType.UPDATE, time = TriggerTime.BEFORE)
public class StockBeforeUpdateTrigger extends RecordingTrigger {
}
