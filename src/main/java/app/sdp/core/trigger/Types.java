/*
 * Holds the int codes TriggerType and TriggerTime carry and resolve through forCode; every value
 * is distinct.
 */
package app.sdp.core.trigger;

/**
 * The TriggerType and TriggerTime codes.
 */
public class Types {

    public static final int DELETE = -1;
    public static final int UPDATE = -2;
    public static final int INSERT = -3;
    public static final int NOTRIGGER = 0;
    public static final int AFTER = -4;
    public static final int BEFORE = -5;
}
