/*
 * Builds a trigger object from one trigger DOM element and fills its Help from that element's
 * first help descendant. The type attribute picks the subclass and a non-empty sub-type is
 * required. Missing help attributes fall back to a type:sub-type topic and to the page held in the
 * default bundle passed at construction.
 */
package com.intel.android.widi.help.trigger;

import android.os.Bundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>TriggerFactory class parses <i>trigger</i> elements of the help XML.</p>
 * 
 */
public class TriggerFactory {

    public static final String TAG = TriggerFactory.class.getSimpleName();

    /**
     * Read only for its "page" entry, and only when a help element has no page, so it must be
     * non-null by then.
     */
    private Bundle mDefaultAttributes;

    public TriggerFactory(Bundle defaultAttributes){
        mDefaultAttributes = defaultAttributes;
    }
    
    /**
     * Returns null for a null or non-element node, a tag other than trigger, an empty or absent
     * sub-type, or an unrecognised type; a trigger with no help element is returned without a
     * Help.
     */
    public TriggerBase parse(Node tgNode){

        TriggerBase trigger = null;

        if ( tgNode != null && tgNode.getNodeType() == Node.ELEMENT_NODE){

            Element tgElement = (Element)tgNode;
            if (!tgElement.getTagName().equals("trigger"))
                return trigger;


            TriggerBase.TriggerType tgType = TriggerBase.parseTriggerType(tgElement.getAttribute("type"));
            
            String tgSubType = tgElement.getAttribute("sub-type");
            
            if ("".equals(tgSubType))
                return trigger;
            
            switch (tgType){
            case SCREEN:
                trigger = new ScreenTrigger(tgSubType);
                break;
            case EVENT:
                trigger = new EventTrigger(tgSubType);
                break;
            case STATE:
                trigger = new StateTrigger(tgSubType);
                break;
            case STATE_TRANSITION:
                trigger = new StateTransitionTrigger(tgSubType);
                break;
            case UNKNOWN:
                return trigger;
            }

            if (trigger == null ){
                // no trigger class for the type
                return trigger;
            }

            // Searches all descendants, not just direct children, and the first match in document
            // order is used.
            NodeList nodes = tgElement.getElementsByTagName("help");

            if (nodes.getLength()<= 0){
                // no <help> in <trigger>
                return trigger;
            }

            Element helpElement = (Element)nodes.item(0);

            String topic = helpElement.getAttribute("topic");
            String page = helpElement.getAttribute("page");
            String title = helpElement.getAttribute("title");
            String summary = helpElement.getAttribute("summary");

            // For type="screen" sub-type="pin" this gives "SCREEN:pin", the same value the Help
            // constructor already sets.
            if ("".equals(topic)){
                topic= String.format("%s:%s", trigger.getType(), trigger.getSubType());
            }

            if ("".equals(page)){
                // If the bundle has no page entry, page stays the empty string.
                String defaultPage = mDefaultAttributes.getString("page");
                if (defaultPage != null)
                    page = defaultPage;
            }

            Help help = new Help(trigger);
            help.setTopic(topic);
            help.setPage(page);
            help.setTitle(title);
            help.setSummary(summary);
                
            trigger.setHelp(help);
        }

        return trigger;
    }
}
