/*
 * Parses the locale's topic page with a pull parser and stores one Help per topic id in a map
 * supplied by the caller. Tag, attribute and page names start with defaults and can be replaced
 * through the setters before parseTopicResource runs. HelpFactory receives these names and reads
 * topics one by one until the document ends or a parse error occurs. getHelp then looks topics up
 * in the same map.
 */
package com.intel.android.widi.help.topic;

import android.content.Context;
import android.net.Uri;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.help.LocaleUtil;
import com.intel.android.widi.help.trigger.Help;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopicResource {

    public static final String TAG = TopicResource.class.getSimpleName();
    /**
     * Supplied by the constructor's caller and written in place, so the caller sees every stored
     * topic.
     */
    HashMap<String, Help> mTopicHelpMap;
    private Context mContext;
    private String mTagTopic = "topic";
    private String mAttrTopicId = "id";
    private String mTagSummary = "summary";
    private String mTagTitle = "title";
    private String mPage = "help.xml";
    LocaleUtil mLocaleUtil;
    /**
     * Set true only after a full pass without a parse error. Nothing resets it, so once any call
     * succeeds, later calls return true even if they fail.
     */
    boolean mParsed = false;

    public TopicResource(Context context, HashMap<String, Help> topicHelpMap) {
        mContext = context;
        mTopicHelpMap = topicHelpMap;
    }

    /**
     * Topics stored before a failure remain in the map.
     */
    public boolean parseTopicResource(LocaleUtil localeUtil) {
        mLocaleUtil = localeUtil;
        String xmlFile = mLocaleUtil.mHelpLocalePath + File.separator + mPage;
        if (mLocaleUtil.mIsInternal) {
            // asset paths are opened relative to the asset root
            xmlFile = xmlFile.substring("file:///android_asset".length() + 1);
        }
        InlineUtil.Leg.d(TAG, String.format("parseTopicResource(%s)", xmlFile));
        InputStream inputStream = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setValidating(false);
            // With namespace awareness off, tag and attribute names are matched as written, prefix
            // included.
            parserFactory.setNamespaceAware(false);
            XmlPullParser parser = parserFactory.newPullParser();
            if (mLocaleUtil.mIsInternal) {
                inputStream = mContext.getResources().getAssets().open(xmlFile);
            } else {
                inputStream = new BufferedInputStream(new FileInputStream(new File(Uri.parse(xmlFile).getPath())));
            }
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(inputStream, null);
            // A fresh factory per call starts with a cleared error flag and an empty tag map.
            HelpFactory hpFactory = new HelpFactory();
            hpFactory.mTagTopic = mTagTopic;
            hpFactory.mAttrTopicId = mAttrTopicId;
            hpFactory.mTagSummary =mTagSummary;
            hpFactory.mTagTitle = mTagTitle;
            hpFactory.init();
            int eventType = parser.getEventType();
            // Each parseNextTopic call advances at least one event, or fails and stops this loop,
            // so the loop ends.
            while (eventType != XmlPullParser.END_DOCUMENT && !hpFactory.mParseError) {
                Help topic = hpFactory.parseNextTopic(parser);
                // A duplicate id replaces the earlier entry. A topic cut off by a failure is
                // dropped, so its triggers keep their own text.
                if (topic != null && topic.getTopic() != null && !hpFactory.mParseError) {
                    mTopicHelpMap.put(topic.getTopic(), topic);
                }
                // The next parseNextTopic call starts from the event where the previous topic left
                // the parser.
                eventType = parser.getEventType();
            }
            if (!hpFactory.mParseError) {
                mParsed = true;
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return mParsed;
    }

    /**
     * Returns null for an id with no parsed topic.
     */
    public Help getHelp(String topicId) {
        return mTopicHelpMap.get(topicId);
    }

    /**
     * Each setter keeps the current value when given an empty string, which is what DOM returns
     * for a missing attribute; null is stored as given.
     */
    public void setTagTopic(String tagTopic) {
        if (!"".equals(tagTopic)){mTagTopic = tagTopic;}
    }

    public void setAttrTopicId(String attrTopicId) {
        if (!"".equals(attrTopicId)){mAttrTopicId = attrTopicId;}
    }

    public void setTagSummary(String tagSummary) {
        if (!"".equals(tagSummary)){mTagSummary =  tagSummary;}
    }

    public void setTagTitle(String tagTitle) {
        if (!"".equals(tagTitle)){mTagTitle = tagTitle;}
    }

    /**
     * Takes effect on the next parseTopicResource call, since the page name is read when the path
     * is built.
     */
    public void setPage(String page) {
        if (!"".equals(page)){mPage = page;}
    }
}
