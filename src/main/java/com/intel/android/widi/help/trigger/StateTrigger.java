package com.intel.android.widi.help.trigger;

/**
 * <p>A StateTrigger class represents a trigger that its type is {@link TriggerType#STATE}.</p>
 * @see com.intel.android.widi.help.trigger.TriggerBase
 */
public class StateTrigger extends TriggerBase {
    
    /**
     * Created for a trigger whose type attribute matches STATE, ignoring case.
     */
    public StateTrigger(String subType){
        super(TriggerType.STATE, subType);
    }
}
