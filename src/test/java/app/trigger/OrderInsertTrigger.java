/*
 * AFTER INSERT trigger on t_order; RecordingTrigger stores each old and new row it receives.
 */
package app.trigger;

import app.sdp.core.trigger.Trigger;
import app.sdp.core.trigger.TriggerTime;
import app.sdp.core.trigger.TriggerType;

import org.springframework.stereotype.Component;

@Component
@Trigger(table = "t_order", type = TriggerType.INSERT, time = TriggerTime.AFTER)
public class OrderInsertTrigger extends RecordingTrigger {
}
