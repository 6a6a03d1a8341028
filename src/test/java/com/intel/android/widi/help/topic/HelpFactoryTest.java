/*
 * Checks how HelpFactory.parseNextTopic turns help XML read by a pull parser into Help objects,
 * one topic per call, with null once no further topic yields a Help. The parser() helper sets the
 * shared factory's tag and attribute names, calls init() and wraps the given string in a pull
 * parser.
 */
package com.intel.android.widi.help.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import com.intel.android.widi.help.trigger.Help;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class HelpFactoryTest {

    private final HelpFactory mFactory = new HelpFactory();

    /**
     * Runs again for every parser made, so on the same factory the names are always set before
     * init() is called.
     */
    private XmlPullParser parser(String xml) throws Exception {
        mFactory.mTagTopic = "topic";
        mFactory.mAttrTopicId = "id";
        mFactory.mTagSummary = "summary";
        mFactory.mTagTitle = "title";
        mFactory.init();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void wrappedTextReadsWithOneSpaceBetweenWords() throws Exception {
        Help help = mFactory.parseNextTopic(parser("<topics><topic id=\"a\"><title>Connect\n    now</title>"
                + "<summary>\n  How do I\n     connect?\n</summary></topic></topics>"));

        // Line breaks and indents between words collapse to one space, and the summary's leading
        // and trailing breaks are dropped: Connect, a newline and four spaces, then now reads as
        // "Connect now".
        assertEquals("Connect now", help.getTitle());
        assertEquals("How do I connect?", help.getSummary());
    }

    @Test
    public void titleAndSummaryCountOnlyInsideATopicWithAnId() throws Exception {
        XmlPullParser parser = parser("<topics><title>Outside</title><topic id=\"a\"><summary>Inside</summary>"
                + "</topic><topic><title>No id</title></topic></topics>");

        // The title before any topic is ignored, so topic a has an empty title. The later topic
        // without an id yields no Help, so the next call returns null.
        Help first = mFactory.parseNextTopic(parser);
        assertEquals("a", first.getTopic());
        assertEquals("", first.getTitle());
        assertEquals("Inside", first.getSummary());
        assertNull(mFactory.parseNextTopic(parser));
    }
}
