/*
 * Reads one topic element at a time from an XmlPullParser that the caller positions, returning a
 * Help with the topic id, summary and title. The configured tag and attribute names are set in the
 * public fields and must be mapped by init before parsing; tags missing from that map are ignored.
 * Progress within a topic is tracked with small bit fields. After a call, the parser rests on the
 * event just past the topic's closing tag, so the caller can call again for the next topic.
 * Failures set mParseError instead of throwing.
 */
package com.intel.android.widi.help.topic;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.help.trigger.Help;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HelpFactory {

    public static final String TAG = HelpFactory.class.getSimpleName();

    public String mTagTopic = null;
    public String mAttrTopicId = null;
    public String mTagSummary = null;
    public String mTagTitle = null;
    /** Set when the parser failed; the parser may then stay where it was. */
    public boolean mParseError = false;
    /**
     * Filled only by init; until then every tag resolves to UNKNOWN.
     */
    HashMap<String, TagType> mTagName2TagType = new HashMap<String, TagType>();

    Help parseNextTopic(XmlPullParser parser) {
        InlineUtil.Leg.d(TAG, " ==start== parseNextTopic()");
        Help ret = null;
        // Each field uses 4 for start seen and 1 for end seen; a topic that opened and closed
        // gives 4|1 = 5.
        int topicBit = 0, summaryBit = 0, titleBit = 0;
        int startTagFlag = 4, endTagFlag = 1;
        boolean trace = false;
        try {
            int eventType = parser.getEventType();

            // The loop stops once the topic's end is seen or the document ends. The parser.next()
            // at the bottom still runs after the closing tag, leaving the parser one event past
            // it.
            while ((topicBit & endTagFlag) == 0 && eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    String tagName = parser.getName();
                    TagType tagType = parseTagType(tagName);
                    InlineUtil.Leg.d(TAG, "In start tag = " + tagName);

                    switch (tagType) {
                        case TOPIC:
                            // A further topic start within the same call replaces the Help built
                            // so far. A missing id attribute yields null, and such a topic is
                            // rejected at the end.
                            topicBit = startTagFlag;
                            ret = new Help(null);
                            String topicId = parser.getAttributeValue(null, mAttrTopicId);
                            InlineUtil.Leg.d(TAG, "got topic id: " + topicId);
                            ret.setTopic(topicId);
                            break;
                        case SUMMARY:
                            // Summary and title starts count only inside a topic already started
                            // in this call.
                            if ((topicBit & startTagFlag) > 0) {
                                summaryBit = startTagFlag;
                            }
                            break;
                        case TITLE:
                            if ((topicBit & startTagFlag) > 0) {
                                titleBit = startTagFlag;
                            }
                            break;
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();

                    TagType tagType = parseTagType(tagName);
                    InlineUtil.Leg.d(TAG, "In end tag = " + tagName);

                    switch (tagType) {
                        case TOPIC:
                            if ((topicBit & startTagFlag) > 0) {
                                topicBit |= endTagFlag;
                            } else {
                                // A closing topic tag with no start in this call does not end the
                                // loop; it only requests one extra advance after the loop.
                                trace = true;
                            }
                            break;
                        case SUMMARY:
                            if ((summaryBit & startTagFlag) > 0) {
                                summaryBit |= endTagFlag;
                            }
                            break;
                        case TITLE:
                            if ((titleBit & startTagFlag) > 0) {
                                titleBit |= endTagFlag;
                            }
                            break;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    InlineUtil.Leg.d(TAG, "Have text = " + text);
                    // Comparing with exactly 4 means only the first text event after a summary
                    // start is used. Setting the end bit straight after ignores later text in the
                    // same element, such as text following a nested tag.
                    if (summaryBit == startTagFlag) {
                        // Folds each line break and the whitespace around it into one space,
                        // then trims: "Connect\n    now" becomes "Connect now".
                        text = text.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
                        if (ret != null) {
                            ret.setSummary(text);
                        }
                        summaryBit |= endTagFlag;
                    } else if (titleBit == startTagFlag) {
                        text = text.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
                        if (ret != null) {
                            ret.setTitle(text);
                        }
                        titleBit |= endTagFlag;
                    }
                }
                eventType = parser.next();
            }
            // The extra advance skips one more event when a stray closing topic tag was met.
            if (trace) parser.next();

        } catch (XmlPullParserException e) {
            // The parser stays wherever the failure happened, and a partly built Help may still be
            // returned, so callers must check mParseError.
            mParseError = true;
            e.printStackTrace();
        } catch (IOException e) {
            mParseError = true;
            e.printStackTrace();
        }

        InlineUtil.Leg.d(TAG, " ===end=== parseNextTopic()");
        // The Help is kept only if a topic start was seen and it has an id. If the document ends
        // before any topic start, topicBit is 0 and the result is null.
        if (!((topicBit & (startTagFlag| endTagFlag)) > 0 && ret != null && ret.getTopic()!= null)) {
            ret = null;
        }
        return ret;
    }

    /**
     * Must run after the three tag names are set. If two names are equal, the later put wins: with
     * both summary and title set to t, that tag maps to TITLE.
     */
    public void init() {
        mTagName2TagType.put(mTagTopic, TagType.TOPIC);
        mTagName2TagType.put(mTagSummary, TagType.SUMMARY);
        mTagName2TagType.put(mTagTitle, TagType.TITLE);
    }

    /**
     * Names absent from the map give UNKNOWN, which no switch case handles, so such tags pass
     * through untouched.
     */
    public TagType parseTagType(String tag) {
        TagType ret = TagType.UNKNOWN;
        TagType tagType = mTagName2TagType.get(tag);
        if (tagType != null) {
            ret = tagType;
        }
        return ret;
    }

    enum TagType {
        UNKNOWN(0),
        TOPIC(1),
        SUMMARY(2),
        TITLE(3)

        ;

        TagType(int v) {
            value = v;
        }

        int value;
    }

}
