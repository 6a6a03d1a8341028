package com.intel.android.widi.help.trigger;

/**
 * <p>A StateTransitionTrigger class represents a trigger that its type is {@link TriggerType#STATE_TRANSITION}.</p>
 * @see com.intel.android.widi.help.trigger.TriggerBase
 */
public class StateTransitionTrigger extends TriggerBase {
    
    /**
     * The sub-type is stored as given, and null is not rejected here.
     */
    public StateTransitionTrigger(String subType){
        super(TriggerType.STATE_TRANSITION, subType);
    }
}
