/*
 * Defines the trigger kind built for type EVENT and keeps a shared lookup from event topic strings
 * to EventType values. The constructor fixes the type, so only the sub-type differs between
 * instances.
 */
package com.intel.android.widi.help.trigger;

import java.util.HashMap;

/**
 * <p>A EventTrigger class represents a trigger that its type is {@link TriggerType#EVENT}.</p>
 * @see com.intel.android.widi.help.trigger.TriggerBase
 */
public class EventTrigger extends TriggerBase {

    /**
     * Keys are matched exactly and case-sensitively, so "Weak_Signal" finds no entry.
     */
    public static HashMap<String, EventType> sEventTopic2EventType;
    static {
        sEventTopic2EventType = new HashMap<String, EventType >();
        sEventTopic2EventType.put("weak_signal", EventType.WEAK_SIGNAL);
        sEventTopic2EventType.put("no_device_available", EventType.NO_DEVICE_AVAILABLE);
        sEventTopic2EventType.put("btn_what_is_widi", EventType.BTN_WHAT_IS_WIDI);
        sEventTopic2EventType.put("btn_help_me_get_started", EventType.BTN_HELP_ME_GET_STARTED);
    }
    
    public EventTrigger(String subType){
        super(TriggerType.EVENT, subType);
    }
}
