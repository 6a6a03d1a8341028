/*
 * Loads a help manifest XML with DOM. It reads a default page attribute from the root, uses an
 * optional topic-file element to configure and run a TopicResource parse, and turns trigger
 * elements into TriggerBase objects through TriggerFactory. Once all triggers are collected,
 * mergeTopicResource copies each matching topic's summary and title into that trigger's Help. The
 * topic map is created here and shared with the TopicResource, which fills it, so the merge reads
 * exactly what the topic parse stored. Triggers, default attributes and topics from earlier calls
 * are kept, so state builds up across manifests.
 */
package com.intel.android.widi.help;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.help.topic.TopicResource;
import com.intel.android.widi.help.trigger.Help;
import com.intel.android.widi.help.trigger.TriggerBase;
import com.intel.android.widi.help.trigger.TriggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManifestParser {

    public static final String TAG = ManifestParser.class.getSimpleName();
    private Context mContext;
    LocaleUtil mLocaleUtil;
    /**
     * Manifest-wide defaults: the root's page attribute is stored here before the TriggerFactory
     * is built with this same bundle.
     */
    Bundle mDefaultAttributes;
    /**
     * The same map instance the TopicResource writes into, keyed by topic id.
     */
    HashMap<String, Help> mTopicToHelpMap;
    /**
     * Grows with every parseHelpManifest call and is not cleared anywhere in this class.
     */
    List<TriggerBase> mTriggerList;
    TopicResource mTopicResource;
    private HelpCenter mHelpCenter;

    public ManifestParser(Context context, HelpCenter helpCenter) {
        mContext = context;
        mHelpCenter = helpCenter;
        mDefaultAttributes = new Bundle();
        mTopicToHelpMap = new HashMap<String, Help>();
        mTopicResource = new TopicResource(mContext, mTopicToHelpMap);
        mTriggerList = new ArrayList<TriggerBase>();

    }

    /**
     * Any exception is only logged. Triggers added before the failure stay in the list, but the
     * merge step for this call is skipped.
     */
    public void parseHelpManifest(LocaleUtil localeUtil, String filePath) {
        mLocaleUtil = localeUtil;
        String xmlFile = mLocaleUtil.mHelpRootPath + File.separator + filePath;
        if (mLocaleUtil.mIsInternal) {
            // asset paths are opened relative to the asset root
            xmlFile = xmlFile.substring("file:///android_asset".length() + 1);
        }
        InlineUtil.Leg.d(TAG, String.format("parseHelpManifest(%s)", xmlFile));
        InputStream inputStream = null;
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder domBuilder = builderFactory.newDocumentBuilder();
            if (mLocaleUtil.mIsInternal) {
                inputStream = mContext.getResources().getAssets().open(xmlFile);
            } else {
                inputStream = new BufferedInputStream(new FileInputStream(new File(Uri.parse(xmlFile).getPath())));
            }
            Document document = domBuilder.parse(inputStream);
            Element rootElement = document.getDocumentElement();
            // DOM getAttribute returns an empty string for a missing attribute, so the default
            // page is set only when the root carries one; it must be set before the factory below
            // is created.
            String emPage = rootElement.getAttribute("page");
            if (!"".equals(emPage)) {
                mDefaultAttributes.putString("page", emPage);
            }

            // getElementsByTagName searches all descendants in document order; only the first
            // topic-file element is used.
            NodeList parserNodes = rootElement.getElementsByTagName("topic-file");
            if (parserNodes.getLength() > 0) {
                Element parserElement = (Element) parserNodes.item(0);
                String tag_name_Topic = parserElement.getAttribute("tag-topic");
                String attr_name_TopicId = parserElement.getAttribute("attr-topic-id");
                String tag_name_Summary = parserElement.getAttribute("tag-summary");
                String tag_name_Title = parserElement.getAttribute("tag-title");
                String topic_page = parserElement.getAttribute("page");

                // The setters ignore empty strings, so any attribute the manifest omits leaves the
                // TopicResource default in place.
                mTopicResource.setTagTopic(tag_name_Topic);
                mTopicResource.setAttrTopicId(attr_name_TopicId);
                mTopicResource.setTagSummary(tag_name_Summary);
                mTopicResource.setTagTitle(tag_name_Title);
                mTopicResource.setPage(topic_page);
                // Fills the shared topic map. Its boolean result is not checked, so after a failed
                // topic parse the triggers keep their own text.
                mTopicResource.parseTopicResource(mLocaleUtil);

            }
            NodeList triggerNodes = rootElement.getElementsByTagName("trigger");
            TriggerFactory tgFactory = new TriggerFactory(mDefaultAttributes);
            for (int i = 0; i < triggerNodes.getLength(); i++) {
                Node triggerNode = triggerNodes.item(i);
                // Triggers the factory rejects come back null and are skipped.
                TriggerBase trigger = tgFactory.parse(triggerNode);
                if (trigger != null) {
                    mTriggerList.add(trigger);
                }
            }

            // Runs after every trigger of this manifest is collected, and also revisits triggers
            // kept from earlier calls.
            mergeTopicResource(mTopicResource);

        } catch (Exception e) {
            InlineUtil.Leg.d(TAG, String.format("Exception(%s)", e.getMessage()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    InlineUtil.Leg.d(TAG, String.format("inputStream.close:Exception(%s)", e.getMessage()));
                }
            }
        }
    }

    /**
     * Looks up each trigger's topic id in the given resource. When found, the summary and title
     * are overwritten with the topic's values; otherwise the trigger keeps what it had. For
     * example, a trigger with topic connect and a map entry for connect takes that entry's title.
     */
    public void mergeTopicResource(TopicResource topicResource) {
        for (TriggerBase tr : mTriggerList){
            Help help = tr.getHelp();
            String topicId = help.getTopic();
            Help topicHelp = topicResource.getHelp(topicId);
            if (topicHelp != null) {
                help.setSummary(topicHelp.getSummary());
                help.setTitle(topicHelp.getTitle());
            }
        }
    }

    public List<TriggerBase> getTriggerList() {
        return mTriggerList;
    }

    Bundle getDefaultAttributes() {
        return mDefaultAttributes;
    }
}
