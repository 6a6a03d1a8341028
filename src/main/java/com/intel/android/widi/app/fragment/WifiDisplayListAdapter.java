/*
 * Builds the rows of a ListView of Wi-Fi displays from a WifiDisplayStatus. update() splits the
 * status's displays into paired-available, paired-unavailable and unpaired-available groups. It
 * asks the "More" MiscItem how many of each group to show, and then assembles category headers,
 * display items and the More row in mTempList. Display items are reused from the shown list by
 * matching their display, so their state carries across rebuilds. mTempList replaces mList, and
 * the ListView is notified only when the rows differ or an item has reported a change through
 * onChanged.
 */
package com.intel.android.widi.app.fragment;

import android.content.Context;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.WifiDisplayCommandListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * {@code WifiDisplayListAdapter} provides the list of nearby Wi-Fi displays for a ListView.
 */
public class WifiDisplayListAdapter extends BaseAdapter implements WifiDisplayListItem.ItemChangedListener {

    static final String TAG = WifiDisplayListAdapter.class.getSimpleName();

    /**
     * These bases split the long id space into ranges. Category rows use their int string resource
     * id, which always lies below ID_START_MAC, and the More row uses ID_ITEM_MORE, one above
     * ID_START_MISC.
     */
    static long ID_START_RES = 0x0000000000000000L;

    static long ID_START_MAC = 0x0001000000000000L;

    static long ID_START_MISC = 0x0002000000000000L;

    static long ID_ITEM_MORE = ID_START_MISC + 1;

    /**
     * Cap on the display rows shown while the More row is collapsed.
     */
    static int COMPACT_ITEM_COUNT_MAX = 3;

    /**
     * If true, the list contains category headers before the paired and the unpaired available displays.
     * If false, no headers are added and the list is sorted with {@link #sComparator}.
     */
    static boolean SHOW_CATEGORY = true;

    Context mContext;

    WifiDisplayCommandListener mWifiDisplayCommandListener;

    WifiDisplayStatus mWifiDisplayStatus;

    /**
     * Working lists for update(). Each one is cleared and refilled before use, so none carries
     * data from one call to the next.
     */
    final ArrayList<WifiDisplay> mPairedList = new ArrayList<WifiDisplay>();

    final ArrayList<WifiDisplay> mPairedAvailableList = new ArrayList<WifiDisplay>();

    final ArrayList<WifiDisplay> mPairedUnavailableList = new ArrayList<WifiDisplay>();

    final ArrayList<WifiDisplay> mAvailableList = new ArrayList<WifiDisplay>();

    final ArrayList<WifiDisplay> mUnpairedAvailableList = new ArrayList<WifiDisplay>();

    /**
     * Comparator used to sort the list when categories are not shown.
     */
    public static final WifiDisplayComparator sComparator = new WifiDisplayComparator();

    /**
     * Rows being built by the current update(); they replace mList only when they differ.
     */
    private final ArrayList<Object> mTempList = new ArrayList<Object>();

    /**
     * Rows the adapter currently serves to the ListView.
     */
    private final ArrayList<Object> mList = new ArrayList<Object>();

    public boolean mPromptFavorite = true;

    /**
     * When false, paired unavailable displays are left out: their count is set to zero and their
     * loop is skipped.
     */
    public boolean mShowPairedUnavailable = true;

    /** "More" */
    MiscItem mItemMore = new MiscItem(5, null);

    /** "Paired displays" */
    MiscItem mItemCategoryPaired = new MiscItem(1,
            R.string.wfd_list_category_paired);

    /** "Available displays" */
    MiscItem mItemCategoryAvailable = new MiscItem(1,
            R.string.wfd_list_category_available);

    /**
     * Set when an item has changed, so the next {@link #update()} calls {@link #notifyDataSetChanged()}.
     */
    boolean mDirty = false;

    /**
     * A row that is not a display. Type 1 is a category header, and type 5 is the More row, which
     * also holds the expansion counts. The type is also returned as the adapter view type.
     */
    public class MiscItem {
        Object mObject = null;

        View mItemLayout = null;

        boolean mExpanded = false;

        boolean mVisible = true;

        /**
         * Number of displays left out while collapsed; the More row shows this number.
         */
        int mHiddenItemsCount = 0;

        /**
         * Rows to show per group, as set by calculateExpansion and read back by update().
         */
        int mPairedAvailable = 0;

        int mPairedUnavailable = 0;

        int mUnpairedAvailable = 0;

        int mItemType;

        long mId;

        MiscItem(int itemType, Object obj) {
            mItemType = itemType;
            mObject = obj;

            // The id is fixed once from the type and the object; equals compares only this id.
            mId = _getId();
        }

        View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            switch (mItemType) {
                case 5:
                    // A recycled view is reused only if it contains wfd_list_item_layout;
                    // otherwise a new view is inflated.
                    if (convertView != null && convertView.findViewById(R.id.wfd_list_item_layout) != null) {
                        mItemLayout = convertView;
                    } else {
                        mItemLayout = inflater.inflate(R.layout.media_route_chooser_list_item_more, parent, false);
                    }
                    TextView s = (TextView) mItemMore.mItemLayout.findViewById(R.id.item_more_summary);
                    // Formats the hidden count into the More summary, so with 3 hidden displays
                    // the template receives 3.
                    String ss = String.format(mContext.getText(R.string.wfd_list_item_more).toString(),
                            mItemMore.mHiddenItemsCount);
                    s.setText(ss);

                    break;
                case 0:
                case 1:
                    // A header row needs an Integer string resource id. With any other object
                    // nothing is inflated, and the stored layout, null at first, is returned.
                    if (mObject instanceof Integer) {
                        int strId = ((Integer) mObject).intValue();
                        if (convertView != null && convertView.findViewById(R.id.wfd_list_item_layout) != null) {
                            mItemLayout = convertView;
                        } else {
                            mItemLayout = inflater.inflate(R.layout.media_route_chooser_list_item_category, parent,
                                    false);
                        }
                        TextView txt = (TextView) mItemLayout.findViewById(R.id.title);
                        txt.setText(strId);
                    }

                    break;
                default:
                    break;
            }

            return mItemLayout;
        }

        long getId() {
            return mId;
        }

        private long _getId() {
            // Long.MIN_VALUE is kept for other types and for non-Integer objects, the same value
            // that getItemId returns for unknown rows.
            long ret = Long.MIN_VALUE;

            switch (mItemType) {
                case 5:
                    ret = ID_ITEM_MORE;
                    break;
                case 0:
                case 1:
                    if (mObject instanceof Integer) {
                        ret = ((Integer) mObject).intValue();
                    }

                    break;
                default:
                    break;

            }

            return ret;
        }

        boolean isVisible() {
            return mVisible;
        }

        void setExpanded(boolean v) {
            InlineUtil.Leg.d(TAG, "setExpanded, update");
            // Rebuilds the list only when the state really changes.
            if (mExpanded != v) {
                mExpanded = v;
                WifiDisplayListAdapter.this.update();
            }
        }

        /**
         * Calculate how many items of each group are shown, and how many items are hidden.
         *
         * When expanded, all items are shown. When collapsed, at most {@link #COMPACT_ITEM_COUNT_MAX} items
         * are shown; if more displays are available, only one unpaired available display is kept.
         *
         * @param nPairedAvailable Paired && Available count
         * @param nPairedUnavailable Paired && !Available count
         * @param nUnpairedAvailable !paired && Available count
         */
        void calculateExpansion(int nPairedAvailable, int nPairedUnavailable, int nUnpairedAvailable) {
            // Collapsed, for example with 2 paired available, 1 paired unavailable and 3 unpaired
            // available: the 5 available exceed 3, so 1 unpaired, 2 paired available and 0 paired
            // unavailable rows show, and 3 are hidden. In the else branch nPaired -
            // mPairedAvailable equals 3 - nUnpairedAvailable - nPairedAvailable, which is never
            // negative there.
            if (!mExpanded) {
                int nPaired = nPairedAvailable + nPairedUnavailable;
                int nAvailable = nPairedAvailable + nUnpairedAvailable;

                if (nAvailable > COMPACT_ITEM_COUNT_MAX) {
                    mUnpairedAvailable = Math.min(1, nUnpairedAvailable);
                    nPaired = COMPACT_ITEM_COUNT_MAX - mUnpairedAvailable;
                    mPairedAvailable = Math.min(nPairedAvailable, nPaired);
                    mPairedUnavailable = Math.min(nPaired - mPairedAvailable, nPairedUnavailable);
                } else {
                    mUnpairedAvailable = nUnpairedAvailable;
                    nPaired = COMPACT_ITEM_COUNT_MAX - mUnpairedAvailable;
                    mPairedAvailable = nPairedAvailable;
                    mPairedUnavailable = Math.min(nPaired - mPairedAvailable, nPairedUnavailable);
                }

                mHiddenItemsCount = nPairedAvailable + nPairedUnavailable + nUnpairedAvailable
                        - (mPairedAvailable + mPairedUnavailable + mUnpairedAvailable);

                // The More row appears only when something is hidden; when expanded it never
                // appears.
                if (mHiddenItemsCount > 0) {
                    mVisible = true;
                } else {
                    mVisible = false;
                }
            } else {
                mPairedAvailable = nPairedAvailable;

                mPairedUnavailable = nPairedUnavailable;

                mUnpairedAvailable = nUnpairedAvailable;

                mVisible = false;
            }
        }

        @Override
        public boolean equals(Object obj) {
            boolean ret = false;

            // Items are equal when their ids match, so the two category headers differ through
            // their string ids.
            if (obj instanceof MiscItem) {
                ret = this.mId == ((MiscItem) obj).mId;
            }

            return ret;
        }

    }

    /**
     * Creates an adapter using the given command listener.
     *
     * @param context
     *            A valid context, usually an {@link android.app.Activity Activity}.
     * @param commandListener
     *            Listener passed to the created list items.
     */
    public static WifiDisplayListAdapter newInstance(Context context, WifiDisplayCommandListener commandListener) {
        WifiDisplayListAdapter ret = new WifiDisplayListAdapter(context);

        ret.mWifiDisplayCommandListener = commandListener;

        return ret;
    }

    /**
     * @param context
     *            A valid context, usually an {@link android.app.Activity Activity}.
     */
    public WifiDisplayListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InlineUtil.Leg.d(TAG, String.format("getView(%d)", position));
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = null;

        final Object item = mList.get(position);
        if (item instanceof WifiDisplayListItem) {
            InlineUtil.Leg.d(TAG, "inflating wfd");

            WifiDisplayListItem mwdi = (WifiDisplayListItem) item;

            itemView = mwdi.getView(convertView, parent);

        } else if (item instanceof MiscItem) {
            InlineUtil.Leg.d(TAG, "inflating category");

            MiscItem mi = (MiscItem) item;
            itemView = mi.getView(inflater, convertView, parent);
        } else {
            // unknown item
            InlineUtil.Leg.d(TAG, "inflating unknown");
            itemView = inflater.inflate(R.layout.media_route_chooser_list_item_category, parent, false);
            TextView tv = (TextView) itemView.findViewById(R.id.title);
            tv.setText("unknown");
        }

        return itemView;
    }

    /**
     * Stores the status and refreshes the list if the Wi-Fi display feature is on.
     *
     * @param sta The new status, ignored if null
     */
    public synchronized void update(WifiDisplayStatus sta) {
        InlineUtil.Leg.d(TAG, "update($)");
        if (sta != null) {
            mWifiDisplayStatus = sta;

            // For a feature state other than on, the status is only stored and the rows are left
            // as they are.
            if (sta.getFeatureState() == WifiDisplayStatus.FEATURE_STATE_ON) {
                update();
            }
        }
    }

    public synchronized void update() {
        InlineUtil.Leg.d(TAG, "update()");
        // After clearList the status is null, so nothing is rebuilt here; clearList has already
        // told the ListView.
        if (mWifiDisplayStatus == null) {
            return;
        }

        WifiDisplay[] displays = mWifiDisplayStatus.getDisplays();

        mPairedList.clear();
        mAvailableList.clear();

        // Split the displays into available and remembered (paired) ones
        for (int i = 0; i < displays.length; ++i) {
            if (displays[i].isAvailable()) {
                mAvailableList.add(displays[i]);
            }

            if (displays[i].isRemembered()) {
                mPairedList.add(displays[i]);
            }
        }

        // unpairedAvailable is available minus paired, pairedAvailable is available minus
        // unpairedAvailable (the overlap), and pairedUnavailable is paired minus pairedAvailable.
        // removeAll matches entries through WifiDisplay.equals.
        mUnpairedAvailableList.clear();
        mUnpairedAvailableList.addAll(mAvailableList);
        mUnpairedAvailableList.removeAll(mPairedList);

        mPairedAvailableList.clear();
        mPairedAvailableList.addAll(mAvailableList);
        mPairedAvailableList.removeAll(mUnpairedAvailableList);

        mPairedUnavailableList.clear();
        mPairedUnavailableList.addAll(mPairedList);
        mPairedUnavailableList.removeAll(mPairedAvailableList);

        // dump temp list
        {
            dumpArray("mPairedAvailableList", mPairedAvailableList);

            dumpArray("mUnpairedAvailableList", mUnpairedAvailableList);

            dumpArray("mPairedUnavailableList", mPairedUnavailableList);
        }

        // item "More"
        int nPA = mPairedAvailableList.size();

        int nPUa = mPairedUnavailableList.size();

        int nUpA = mUnpairedAvailableList.size();

        if (!mShowPairedUnavailable) {
            nPUa = 0;
        }

        // After this call, the three counts mean the number of rows to show from each group, not
        // the group sizes.
        mItemMore.calculateExpansion(nPA, nPUa, nUpA);

        nPA = mItemMore.mPairedAvailable;

        nPUa = mItemMore.mPairedUnavailable;

        nUpA = mItemMore.mUnpairedAvailable;

        int nP = nPA + nPUa;

        mTempList.clear();

        // paired list, always first
        if (nP > 0) {
            for (final WifiDisplay wfdA : mPairedAvailableList) {
                // Decrementing before the check takes exactly nPA displays: with nPA = 2, the
                // third pass reaches -1 and stops.
                --nPA;

                if (nPA < 0) {
                    break;
                }

                // Reusing the item from the shown list keeps its state. New items get this adapter
                // as their change listener.
                WifiDisplayListItem mwdi = findItemByWifiDisplay(wfdA);
                if (mwdi == null) {
                    mwdi = WifiDisplayListItem.newInstance(wfdA, mWifiDisplayCommandListener, this);
                }
                // The availability flags differ per group: (true, true) here, (true, false) for
                // paired unavailable and (false, true) for unpaired available.
                mwdi.setAvailability(true, true);
                // The paired header is added only when the list is still empty, so it precedes the
                // first paired row and appears at most once.
                insertItemAndCategoryIfNecessary(mTempList, mwdi, mItemCategoryPaired);
            }

            if (mShowPairedUnavailable) {
                for (final WifiDisplay wfdUa : mPairedUnavailableList) {
                    --nPUa;

                    if (nPUa < 0) {
                        break;
                    }

                    WifiDisplayListItem mwdi = findItemByWifiDisplay(wfdUa);
                    if (mwdi == null) {
                        mwdi = WifiDisplayListItem.newInstance(wfdUa, mWifiDisplayCommandListener, this);
                    }
                    mwdi.setAvailability(true, false);

                    insertItemAndCategoryIfNecessary(mTempList, mwdi, mItemCategoryPaired);
                }
            }
        }

        if (nUpA > 0) {
            if (SHOW_CATEGORY) {
                // Unpaired rows are added directly after this header, without
                // insertItemAndCategoryIfNecessary.
                mTempList.add(mItemCategoryAvailable);
            }

            for (final WifiDisplay wfdUpA : mUnpairedAvailableList) {
                --nUpA;
                if (nUpA < 0) {
                    break;
                }
                WifiDisplayListItem mwdi = findItemByWifiDisplay(wfdUpA);
                if (mwdi == null) {
                    mwdi = WifiDisplayListItem.newInstance(wfdUpA, mWifiDisplayCommandListener, this);
                }
                mwdi.setAvailability(false, true);

                mTempList.add(mwdi);
            }

        }

        // without categories, the list is sorted
        if (!SHOW_CATEGORY) {
            // Sorting happens before More is appended, so the More row stays last.
            Collections.sort(mTempList, sComparator);
        }

        // append item "more" at last
        if (mItemMore.isVisible()) {
            mTempList.add(mItemMore);
        }

        {
            // the active item gets the active display state, all others are not connected
            WifiDisplay connectedDisplay = mWifiDisplayStatus.getActiveDisplay();

            final int state = mWifiDisplayStatus.getActiveDisplayState();

            for (Object item : mTempList) {
                if (item instanceof WifiDisplayListItem) {
                    final WifiDisplayListItem mwdi = (WifiDisplayListItem) item;
                    // The item is matched by its display, so one new to this update is found too.
                    if (mwdi.mWifiDisplay.equals(connectedDisplay)) {
                        mwdi.setWifiDisplayState(state);
                    } else {
                        mwdi.setWifiDisplayState(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED);
                    }
                }
            }
        }

        // mDirty forces a refresh when an item changed but the row set did not. The
        // notifyDataSetChanged override clears it again.
        if (mDirty || !ListEquals(mTempList, mList)) {
            InlineUtil.Leg.d(TAG, "List changed, notifyDataSetChanged");
            mList.clear();
            mList.addAll(mTempList);
            notifyDataSetChanged();
        } else {
            InlineUtil.Leg.d(TAG, "List NOT changed, no furthur operation");
        }

        // Emptied so the next update() starts building from nothing.
        mTempList.clear();
        return;
    }

    /**
     * Compare the lists.
     *
     * @param list1 The 1st list
     * @param list2 The 2nd list
     * @return true if two lists equal, false if they differ or either is null.
     */
    private boolean ListEquals(ArrayList<Object> list1, ArrayList<Object> list2) {
        // Compares element by element with equals; a MiscItem matches by id.
        boolean ret = false;

        if (list1 != null && list2 != null) {
            int size1 = list1.size();
            if (size1 == list2.size()) {
                ret = true;

                for (int i = 0; i < size1; ++i) {
                    if (!list1.get(i).equals(list2.get(i))) {
                        InlineUtil.Leg.d(TAG,
                                "obj1: " + list1.get(i).toString() + "\n"
                                        + "obj2: " + list2.get(i).toString());
                        ret = false;
                        break;
                    }
                }
            } else {
                InlineUtil.Leg.d(TAG, String.format("size different, list1: %d, list2: %d", size1, list2.size()));
            }
        }

        return ret;
    }

    /**
     * Searches the current list for the item holding the given display.
     *
     * @param wfd The {@link android.hardware.display.WifiDisplay WifiDisplay} to search
     * @return The cached item, or null
     */
    private WifiDisplayListItem findItemByWifiDisplay(WifiDisplay wfd) {
        // Searches only the rows currently shown, so a display missing from them gets a new item.
        if (wfd != null) {
            for (final Object ito : mList) {
                if (ito instanceof WifiDisplayListItem) {
                    WifiDisplayListItem item = (WifiDisplayListItem) ito;

                    if (wfd.equals(item.mWifiDisplay)) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    private void insertItemAndCategoryIfNecessary(ArrayList<Object> listTemp, WifiDisplayListItem item,
            MiscItem categoryItem) {
        // Null arguments add nothing.
        if (listTemp != null && item != null) {
            if (SHOW_CATEGORY) {
                // the category header goes before the first item of the list
                if (categoryItem != null) {
                    if (listTemp.isEmpty()) {
                        listTemp.add(categoryItem);
                    }
                }
            }

            listTemp.add(item);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;

        // An out-of-range position yields null instead of an exception; getItemViewType maps null
        // to type 4.
        try {
            ret = mList.get(position);
        } catch (Exception e) {
            InlineUtil.Leg.i(TAG, "Exception:" + e.getMessage());
        }

        return ret;
    }

    public void clearList() {
        // The ListView is told at once. Clearing the status makes the update() that follows, and
        // every later one, return early until update(WifiDisplayStatus) gets a new status.
        mList.clear();
        notifyDataSetChanged();

        mWifiDisplayStatus = null;
        update();
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        long ret = Long.MIN_VALUE;

        // Unlike getItem, there is no range guard here, so the position must be valid.
        Object item = mList.get(position);

        if (item instanceof WifiDisplayListItem) {
            WifiDisplayListItem it = (WifiDisplayListItem) item;

            ret = it.getId();

        } else if (item instanceof MiscItem) {
            MiscItem mi = (MiscItem) item;

            ret = mi.getId();
        }

        return ret;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the items, not their positions, so a row keeps its id when the list is
        // rebuilt.
        return true;
    }

    /**
     * Returns the number of types of Views that will be created by {@link #getView(int, View, ViewGroup)}.
     *
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 0, 1 or 5 from MiscItem, 2 for display items, 4 for null and 1
        // otherwise; all are below 6, as the Adapter contract requires.
        return 6;
    }

    /**
     * @see android.widget.Adapter#getItemViewType(int)
     * @param position Position of the item whose data we want
     */
    @Override
    public int getItemViewType(int position) {
        int ret;

        Object item = getItem(position);

        if (item instanceof MiscItem) {
            MiscItem mi = (MiscItem) item;
            ret = mi.mItemType;
        } else if (item instanceof WifiDisplayListItem) {
            ret = 2;
        } else if (item == null) {
            ret = 4;
        } else {
            ret = 1;
        }

        return ret;
    }

    /**
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        boolean ret = false;
        // Headers (types 0 and 1) are disabled, display items decide for themselves, More is
        // enabled only while visible, and a null row (type 4) counts as enabled.
        switch (getItemViewType(position)) {
            case 3:
            case 4:
                ret = true;
                break;
            case 2:
                WifiDisplayListItem mwdi = (WifiDisplayListItem) mList.get(position);
                ret = mwdi.isEnabled();
                break;
            case 5:
                ret = mItemMore.isVisible();
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * When an item changes, mark the list "dirty" so the next {@link #update()} calls {@link #notifyDataSetChanged()}.
     */
    @Override
    public void onChanged(WifiDisplayListItem item) {
        // Only marks the list; the ListView is refreshed at the next update().
        mDirty = true;
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is cleared on every notification, including the one from clearList.
        mDirty = false;

        super.notifyDataSetChanged();
    }

    /**
     * Logs the title, the size and each display's device name on a single line.
     */
    static void dumpArray(String title, ArrayList<WifiDisplay> list) {
        StringBuffer info = new StringBuffer();

        info.append(title);

        info.append(", size: ");
        info.append(list.size());

        for (WifiDisplay wfd : list) {
            info.append(", ");
            info.append(wfd.getDeviceName());
        }

        InlineUtil.Leg.d(TAG, info.toString());
    }
}
