/*
 * Checks TriggerFactory.parse on single DOM elements and TriggerBase.parseTriggerType on plain
 * strings. The parse() helper turns an XML string into its root element and hands it to a factory
 * whose defaults Bundle holds page _main.html. The tests can then see which Help fields fall back
 * to that default and which the XML sets.
 */
package com.intel.android.widi.help.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class TriggerFactoryTest {

    private static TriggerBase parse(String xml) throws Exception {
        Bundle defaults = new Bundle();
        defaults.putString("page", "_main.html");
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        return new TriggerFactory(defaults).parse(element);
    }

    @Test
    public void parseDropsUnknownTypesAndEmptySubTypes() throws Exception {
        // Each null here has its own cause: an unknown type, an empty sub-type, a missing
        // sub-type, and a root that is not a trigger element even though its attributes are valid.
        assertNull(parse("<trigger type=\"gesture\" sub-type=\"list\"><help topic=\"t\"/></trigger>"));
        assertNull(parse("<trigger type=\"screen\" sub-type=\"\"><help topic=\"t\"/></trigger>"));
        assertNull(parse("<trigger type=\"screen\"><help topic=\"t\"/></trigger>"));
        assertNull(parse("<help type=\"screen\" sub-type=\"list\"/>"));
    }

    @Test
    public void parseKeepsATriggerWithoutHelpAndFillsHelpDefaults() throws Exception {
        // A trigger with no help child still parses, here as an EventTrigger, and its help stays
        // null.
        TriggerBase bare = parse("<trigger type=\"event\" sub-type=\"weak_signal\"/>");
        assertTrue(bare instanceof EventTrigger);
        assertNull(bare.getHelp());

        // With no topic attribute, the topic is the type upper-cased, a colon and the sub-type, so
        // Screen and list give SCREEN:list. With no page attribute, the Bundle's _main.html is
        // used; an explicit page="pin.html" overrides it.
        Help help = parse("<trigger type=\"Screen\" sub-type=\"list\"><help summary=\"S\"/></trigger>").getHelp();
        assertEquals("SCREEN:list", help.getTopic());
        assertEquals("_main.html", help.getPage());
        assertEquals("S", help.getSummary());
        assertEquals("pin.html", parse("<trigger type=\"screen\" sub-type=\"pin\"><help page=\"pin.html\"/></trigger>")
                .getHelp().getPage());
    }

    @Test
    public void triggerTypesMatchTheirNamesInAnyCase() {
        // Matching ignores case but not spelling: State_Transition finds STATE_TRANSITION and
        // state-transition does not. Empty or null input gives UNKNOWN rather than an exception.
        assertEquals(TriggerBase.TriggerType.SCREEN, TriggerBase.parseTriggerType("screen"));
        assertEquals(TriggerBase.TriggerType.EVENT, TriggerBase.parseTriggerType("EVENT"));
        assertEquals(TriggerBase.TriggerType.STATE_TRANSITION, TriggerBase.parseTriggerType("State_Transition"));
        assertEquals(TriggerBase.TriggerType.UNKNOWN, TriggerBase.parseTriggerType("state-transition"));
        assertEquals(TriggerBase.TriggerType.UNKNOWN, TriggerBase.parseTriggerType(""));
        assertEquals(TriggerBase.TriggerType.UNKNOWN, TriggerBase.parseTriggerType(null));
    }
}
