/*
 * Stores a trigger's type, sub-type and attached Help, and turns the type attribute text into a
 * TriggerType. TriggerFactory builds a subclass for each type through this constructor and then
 * attaches the Help with setHelp, so getHelp returns null until that happens.
 */
package com.intel.android.widi.help.trigger;

/**
 * <p>A TriggerBase class represents a trigger element of the help XML.</p>
 * 
 * <p>TriggerBase has four subclasses: ScreenTrigger, StateTrigger, EventTrigger and StateTransitionTrigger.
 * The structure of the four subclasses looks like below:</p>
 * 
 * <pre>
 * 
 * TriggerBase
 * |-------ScreenTrigger
 * |-------StateTrigger
 * |-------EventTrigger
 * |-------StateTransitionTrigger
 * 
 * </pre> 
 * 
 */
public class TriggerBase {

    public enum TriggerType{

        UNKNOWN(0), 
        SCREEN(1), 
        EVENT(2), 
        STATE(3), 
        STATE_TRANSITION(4);
        
        private int mValue;
        
        TriggerType(int value){
            mValue = value;
        }
    }
    
    public enum EventType{

        UNKNOWN(0),
        WEAK_SIGNAL(1), 
        NO_DEVICE_AVAILABLE(2), 
        BTN_HELP_ME_GET_STARTED(3), 
        BTN_WHAT_IS_WIDI(4);
        
        int mValue;
        
        EventType(int value){
            mValue = value;
        }
    }

    String mSubType;
    TriggerType mType;
    Help mHelp; 

    /**
     * These hold the enum constant names, such as "SCREEN" and "STATE_TRANSITION", which
     * parseTriggerType compares against.
     */
    static String _SCREEN = TriggerType.SCREEN.toString();
    static String _EVENT = TriggerType.EVENT.toString();
    static String _STATE = TriggerType.STATE.toString();
    static String _STATE_TRANSITION = TriggerType.STATE_TRANSITION.toString();

    public TriggerBase(TriggerType type, String subType){
        mType = type;
        mSubType = subType;
    }
    
    /**
     * Delegates to Object, so two triggers are equal only when they are the same instance, even if
     * type and sub-type match.
     */
    @Override
    public boolean equals(Object o){
        return super.equals(o);
    }

    public TriggerType getType() {

        return mType;
    }

    public String getSubType() {

        return mSubType;
    }

    public Help getHelp() {

        return mHelp;
    }

    public void setHelp(Help help) {
        mHelp = help;
    }
    
    /**
     * The comparison ignores case, so "screen" and "Screen" both give SCREEN; null, empty or
     * unmatched text, such as "state-transition" with a hyphen, gives UNKNOWN.
     */
    public static TriggerType parseTriggerType(String type){

        TriggerType tgType = TriggerType.UNKNOWN;
        
        if (_SCREEN.equalsIgnoreCase(type)){
            tgType = TriggerType.SCREEN;
        }
        else if (_EVENT.equalsIgnoreCase(type)){
            tgType = TriggerType.EVENT;
        }
        else if (_STATE.equalsIgnoreCase(type)){
            tgType = TriggerType.STATE;
        }
        else if (_STATE_TRANSITION.equalsIgnoreCase(type)){
            tgType = TriggerType.STATE_TRANSITION;
        }

        return tgType;
    }
}
