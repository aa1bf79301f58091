/*
 * Trigger on t_none without a type, which start-up must reject.
 */
package app.trigger;

import app.sdp.core.trigger.Trigger;

import org.springframework.stereotype.Component;

@Component
@Trigger(table = "t_none")
public class UntypedTrigger extends RecordingTrigger {
}
