/*
 * Holds the help text attached to one trigger: a topic, page, title and summary. The topic starts
 * as the trigger's type and sub-type joined by a colon, and TriggerFactory then overwrites it
 * along with the other fields.
 */
package com.intel.android.widi.help.trigger;

/**
 * <p>A Help represents the help element of a trigger.</p>
 * @see com.intel.android.widi.help.trigger.TriggerBase
 */
public class Help {

    String mTopic = null;
    String mPage;
    String mTitle = "";
    String mSummary = "";
    
    TriggerBase mTrigger;

    public Help(TriggerBase trigger){

        if (trigger != null){
            mTrigger = trigger;
            mTopic = String.format("%s:%s", mTrigger.getType(), mTrigger.getSubType());
        }
        else {
            mTopic = "unknown:unknown";
        }
    }
    
    public String getTopic() {
        return mTopic;
    }

    /**
     * A null topic clears the field, an empty string is ignored and keeps the current topic, and
     * any other value replaces it.
     */
    public void setTopic(String topic) {

        if (topic == null){
            mTopic = null;
        }
        else if (!"".equals(topic)){
            mTopic = topic;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getPage() {
        return mPage;
    }

    public void setPage(String page) {
        mPage = page;
    }
}
