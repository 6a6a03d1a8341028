/*
 * Defines the trigger kind built for type SCREEN and keeps a shared lookup from screen sub-type
 * names to the fragment type that shows them. The constructor fixes the type, leaving only the
 * sub-type to vary.
 */
package com.intel.android.widi.help.trigger;

import com.intel.android.widi.app.fragment.FragBase;

import java.util.HashMap;

/**
 * <p>A ScreenTrigger class represents a trigger that its type is {@link TriggerType#SCREEN}.</p>
 * @see com.intel.android.widi.help.trigger.TriggerBase
 */
public class ScreenTrigger extends TriggerBase {

    public static HashMap<String, FragBase.FragType> sSubType2FragType;
    static {
        // Five of the seven sub-types map to LIST; only "pin" maps to PIN and "connection_status"
        // to CONNECTED.
        sSubType2FragType = new HashMap<String, FragBase.FragType >();

        sSubType2FragType.put("welcome",FragBase.FragType.LIST);
        sSubType2FragType.put("conflict",FragBase.FragType.LIST);
        sSubType2FragType.put("list",FragBase.FragType.LIST);
        sSubType2FragType.put("pin",FragBase.FragType.PIN);
        sSubType2FragType.put("connection_status",FragBase.FragType.CONNECTED);
        sSubType2FragType.put("fw_upgrade",FragBase.FragType.LIST);
        sSubType2FragType.put("connection_broken",FragBase.FragType.LIST);
    }

    public ScreenTrigger(String subType){
        super(TriggerType.SCREEN, subType);
    }
}
