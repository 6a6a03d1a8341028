package com.intel.android.widi.app.fragment;

import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.WifiDisplayCommandListener;
import com.intel.android.widi.app.control.AnimateProgressBar;

import java.util.regex.Pattern;

/** A list item for a WiFi Display device. */
public class WifiDisplayListItem {
    public static final String TAG = WifiDisplayListItem.class.getSimpleName();

    // Alpha values for grayed and normal views
    static float ALPHA_DISABLE_VALUE = 0.5f;
    static float ALPHA_DEFAULT_VALUE = 1.0f;

    // For use to extract MAC ID
    static Pattern mPattern = Pattern.compile("[-:]");

    /** The wifi display shown by this item */
    WifiDisplay mWifiDisplay;

    boolean mPaired; // True if the device is remembered (paired)

    boolean mAvailable; // True if the service of this device is available

    /** Listen to the status changed to update the item on screen */
    ItemChangedListener mItemChangedListener;

    /** Command listener interface */
    WifiDisplayCommandListener mWifiDisplayCommandListener;

    boolean mShowSignalStrength = true;
    boolean mShouldDisableView = true;
    boolean mEnabled = true;
    boolean mDependencyMet = true;

    // True draws the item with the selected background
    boolean mFocused = false;

    // not connected, connecting or connected, as WifiDisplayStatus gives the active display's state
    int mWifiDisplayState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;

    /**
     * A single holder per item. Each bind overwrites its fields, so it points at the last view
     * bound.
     */
    ViewHolder mVH = new ViewHolder();

    public View.OnClickListener mButtonClickListener = new ButtonClickListener();

    /** Wraps the Views inside a list item. */
    class ViewHolder {
        RelativeLayout itemLayout = null; // The whole layout

        RelativeLayout widgetLayout = null; // Cancel button layout

        // Left
        ImageView icon = null; // Small icon on the left

        ImageView favorite = null; // Small icon on top of mIcon

        // Middle
        TextView title = null; // Name

        TextView summary = null; // Secondary name

        ImageView signal = null; // Signal status

        ImageView lock = null; // Shown when the device is not paired

        // Right
        ViewGroup widgetFrame = null;

        Button cancelButton = null;

        AnimateProgressBar progress = null;

        // Click event will change the background color of the view
        View background = null;
    }

    /**
     * Construct a WifiDisplayListItem.
     * 
     * @param wfd The {@code WifiDisplay} to be shown as the item.
     * @param listener The listener which is used to deliver the click event to the controller.
     */
    public WifiDisplayListItem(WifiDisplay wfd, WifiDisplayCommandListener listener) {
        // Takes effect only when Java assertions are enabled at run time.
        assert (wfd != null);
        mWifiDisplay = wfd;
        mWifiDisplayCommandListener = listener;
    }

    // new instance and parameters initial function in the class
    public static WifiDisplayListItem newInstance(WifiDisplay wfd,
            WifiDisplayCommandListener listener, ItemChangedListener changedListener) {
        // The plain constructor leaves mItemChangedListener null. setWifiDisplayState calls it
        // without a check, so items must come from here if the state will be set.
        InlineUtil.Leg.d(TAG, "newInstance");
        WifiDisplayListItem item = new WifiDisplayListItem(wfd, listener);
        item.mItemChangedListener = changedListener;
        return item;
    }

    public View getView(View convertView, ViewGroup parent) {
        View ret = null;

        // A recycled view is reused only if it holds wfd_list_item_layout. A view from another row
        // layout gets a fresh inflate instead.
        boolean nullView = (convertView == null);
        boolean notMatch = nullView || convertView
                .findViewById(R.id.wfd_list_item_layout) == null;
        InlineUtil.Leg.d(TAG, String.format("null:%b, not match:%b", nullView, notMatch));

        if (nullView || notMatch) {
            InlineUtil.Leg.d(TAG, "creating new view");
            ret = onCreateView(parent);
        } else {
            InlineUtil.Leg.d(TAG, "reusing old view");
            ret = convertView;
        }
        // Bind the item's child views
        if (ret != null) {
            onBindView(ret);
        }
        return ret;
    }

    /*
     * initialize the related widgets in media_route_chooser_list_item.xml and set visibility
     */
    protected View onCreateView(ViewGroup parent) {

        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the list adds the row itself.
        View ret = li.inflate(R.layout.media_route_chooser_list_item, parent, false);

        // Add signal strength layout to this item view
        ViewGroup widget = (ViewGroup) ret.findViewById(R.id.widget_frame);
        if (widget != null) {
            if (mShowSignalStrength) {
                // The choice is made at creation time, so a reused view keeps the signal widget it
                // was built with even if mShowSignalStrength later changes.
                li.inflate(R.layout.ctrl_sig_str, widget); // Must be attached to the widget_frame
            } else {
                widget.setVisibility(View.GONE);
            }
        }

        return ret;
    }

    /*
     * Add different listeners for the children in item model
     */
    protected void onBindView(View view) {
        InlineUtil.Leg.d(TAG, "onBindView");

        // Step 1: Save the view
        mVH.itemLayout = (RelativeLayout) view.findViewById(R.id.wfd_list_item_layout);
        mVH.widgetLayout = (RelativeLayout) view.findViewById(R.id.widget_layout);
        mVH.icon = (ImageView) view.findViewById(R.id.display);
        mVH.favorite = (ImageView) view.findViewById(R.id.icon_star);
        mVH.title = (TextView) view.findViewById(R.id.title);
        mVH.summary = (TextView) view.findViewById(R.id.summary);
        mVH.signal = (ImageView) view.findViewById(R.id.sig_view);
        mVH.lock = (ImageView) view.findViewById(R.id.sig_lock);
        mVH.widgetFrame = (ViewGroup) view.findViewById(R.id.widget_frame);
        mVH.cancelButton = (Button) view.findViewById(R.id.cancel);
        mVH.progress = (AnimateProgressBar) view.findViewById(R.id.progress);
        mVH.background = view.findViewById(R.id.item_content);

        // Step 2. Add listeners
        if (mVH.cancelButton != null) {
            mVH.cancelButton.setOnClickListener(mButtonClickListener);
        }
        // Step 3. Update view
        update();
    }

    /*
     * update the widgets visibility
     */
    void update() {
        InlineUtil.Leg.d(TAG, "update() child views for item");
        // A connecting item is never grayed even when disabled. The view is disabled when the item
        // is disabled or its service is unavailable.
        boolean connecting = mWifiDisplayState == WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
        boolean isGrayed = !(isEnabled() || connecting); // Grayed
        boolean shouldDisable = mShouldDisableView && (!isEnabled() || !mAvailable); // Disabled

        InlineUtil.Leg.d(TAG,
                String.format("con:%b, gray:%b, dis:%b", connecting, isGrayed, shouldDisable));

        String name = null;
        // With an alias, the title shows the alias and the summary the device name. Without one,
        // the title shows the device name and the summary the empty or null alias.
        String alias = mWifiDisplay.getDeviceAlias();
        if (alias != null && alias.length() != 0) {
            name = mWifiDisplay.getDeviceName();
        } else {
            alias = mWifiDisplay.getDeviceName();
            name = mWifiDisplay.getDeviceAlias();
        }

        if (mVH.title != null)
            mVH.title.setText(alias);
        if (mVH.summary != null)
            mVH.summary.setText(name);
        if (mVH.icon != null)
            mVH.icon.setImageResource(R.drawable.ic_tv_normal);
        if (mVH.favorite != null) {
            boolean wasAdded = false;
            if (wasAdded) {
                mVH.favorite.setImageResource(R.drawable.ic_tv_fav);
                mVH.favorite.setVisibility(View.VISIBLE);
            } else {
                mVH.favorite.setImageResource(R.drawable.ic_tv_fav);
                mVH.favorite.setVisibility(View.GONE);
            }
        }

        // Update the signal indicator
        if (mVH.signal != null)
            mVH.signal.setImageLevel(mAvailable ? 3 : 0);

        if (mVH.lock != null) {
            if (mPaired) {
                mVH.lock.setVisibility(View.GONE);
            } else {
                mVH.lock.setVisibility(View.VISIBLE);
            }
        }

        // Alpha is applied only when all three views exist. The lock fades less, to 0.8, than the
        // icon and signal at 0.5.
        if (mVH.icon != null && mVH.signal != null && mVH.lock != null) {
            if (isGrayed) {
                mVH.icon.setAlpha(ALPHA_DISABLE_VALUE);
                mVH.signal.setAlpha(ALPHA_DISABLE_VALUE);
                mVH.lock.setAlpha(0.8f);
            } else {
                mVH.icon.setAlpha(ALPHA_DEFAULT_VALUE);
                mVH.signal.setAlpha(ALPHA_DEFAULT_VALUE);
                mVH.lock.setAlpha(ALPHA_DEFAULT_VALUE);
            }
        }

        // From here on, itemLayout, progress, widgetFrame, cancelButton, background and the widget
        // layout are used without null checks. The row layout must contain them all.
        if (mFocused) {
            mVH.itemLayout.setBackgroundResource(R.drawable.bg_list_selected);
        } else {
            // Resource 0 clears the background.
            mVH.itemLayout.setBackgroundResource(0);
        }

        if (connecting) {
            InlineUtil.Leg.d(TAG, "going to draw progress");
            mVH.progress.setVisibility(View.VISIBLE);
            mVH.progress.setBackgroundDrawable(android.R.color.transparent);
            mVH.progress.setProgressDrawable(R.drawable.bg_list_progress);
            
            // Start to draw
            mVH.progress.start();

            mVH.widgetFrame.setVisibility(View.INVISIBLE);
            mVH.cancelButton.setVisibility(View.VISIBLE);
            mVH.background.setBackgroundResource(R.drawable.bg_list_selected);
            mVH.widgetLayout.setVisibility(View.VISIBLE);

            if (mVH.title != null) {
                mVH.title.setSingleLine(true);
            }
        } else {
            InlineUtil.Leg.d(TAG, "going to hide progress");
            mVH.progress.setVisibility(View.INVISIBLE);
            mVH.progress.end(); // end to erase progress
            mVH.widgetFrame.setVisibility(View.VISIBLE);
            mVH.cancelButton.setVisibility(View.INVISIBLE);
            mVH.background.setBackgroundResource(android.R.color.white);
            mVH.widgetLayout.setVisibility(View.GONE);

            if (mVH.title != null) {
                mVH.title.setSingleLine(false);
            }
        }

        if (mShouldDisableView) {
            setEnabledStateOnViews(mVH.itemLayout, !shouldDisable);

            // Always keep the cancel button enabled when connecting
            if (connecting) {
                // Must stay after the recursive pass, which would otherwise overwrite the cancel
                // button's state.
                mVH.cancelButton.setEnabled(true);
            }
        }
    }

    /**
     * Both flags must hold for the item to count as enabled.
     */
    public boolean isEnabled() {
        return mEnabled && mDependencyMet;
    }

    /*
     * Change the state of the item, this is also a notification for updating the views and others.
     */
    public void setWifiDisplayState(int state) {
        InlineUtil.Leg.d(TAG, "setDisplayState: " + state);
        // Notifies only on a real change. Setting the same state twice fires nothing.
        if (mWifiDisplayState != state) {
            mWifiDisplayState = state;
            mItemChangedListener.onChanged(this);
        }
    }

    /*
     * Only need to care two states here
     * 
     * @param paired true if the display is remembered (paired)
     * 
     * @param available true if the service of this device is available
     */
    boolean setAvailability(boolean paired, boolean available) {
        // Returns true if either flag changed, and notifies at most once per call even when both
        // change.
        boolean isChanged = false;
        if (mPaired != paired) {
            isChanged = true;
            mPaired = paired;
        }

        if (mAvailable != available) {
            isChanged = true;
            mAvailable = available;
        }

        if (isChanged && mItemChangedListener != null) {
            mItemChangedListener.onChanged(this);
        }
        return isChanged;
    }

    /*
     * called by Frag only when the item clicked
     */
    void onClicked(View view) {
        InlineUtil.Leg.d(TAG, String.format("onClick (mWifiDisplayState, %d)", mWifiDisplayState));

        // First to update the state
        switch (mWifiDisplayState) {
            case WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED:
                mWifiDisplayState = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
                onBindView(view);
                mWifiDisplayCommandListener.select(mWifiDisplay);
                break;
            case WifiDisplayStatus.DISPLAY_STATE_CONNECTED:
                mEnabled = false;
                mWifiDisplayState = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
                onBindView(view);
                mWifiDisplayCommandListener.unselect(mWifiDisplay);
                break;
            default:
                break;
        }
    }

    /*
     * equals if WifiDisplay, available, paired and display state are the same
     */
    public boolean equals(Object o) {
        // Besides the display, only availability, pairing and display state are compared. mEnabled
        // and mFocused do not take part.
        boolean equals = (o instanceof WifiDisplayListItem);
        if (equals) {
            WifiDisplayListItem other = (WifiDisplayListItem) o;
            equals = other.mWifiDisplay.equals(mWifiDisplay);
            if (equals) {
                if (other.mAvailable != mAvailable || other.mPaired != mPaired
                        || other.mWifiDisplayState != mWifiDisplayState) {
                    equals = false;
                }
            }
        }
        return equals;
    }

    /*
     * The id is the MAC address with its separators removed, parsed as hex, offset by
     * ID_START_MAC.
     */
    public long getId() {
        // Separators are stripped and the rest is read as hex. For example, "00:11:22:33:44:55"
        // becomes 0x001122334455 = 73,588,229,205 before the offset is added. Any other non-hex
        // character makes parseLong throw NumberFormatException.
        long highBits48 = Long.parseLong(
                mPattern.matcher(mWifiDisplay.getDeviceAddress()).replaceAll(""), 16);
        return WifiDisplayListAdapter.ID_START_MAC + highBits48;
    }

    /*
     * recursive ViewGroup to set the enable state
     */
    private void setEnabledStateOnViews(View v, boolean enabled) {
        // The parent is set before its children. Children go last to first, which does not change
        // the result.
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            // recursive onto child views
            ViewGroup vg = (ViewGroup) v;
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                setEnabledStateOnViews(vg.getChildAt(i), enabled);
            }
        }
    }

    /*
     * get display name
     */
    public String getDisplayName() {
        // Uses the alias, falls back to the device name, and returns "" rather than null.
        String name = "";
        if (mWifiDisplay == null)
            return name;

        name = mWifiDisplay.getDeviceAlias();
        if (name == null || name.length() == 0) {
            name = mWifiDisplay.getDeviceName();
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

    /*
     * Listen to the cancel button in the item
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            InlineUtil.Leg.d(TAG, "onClick");
            // Only sends unselect. mWifiDisplayState is left for the controller to change.
            if (v == mVH.cancelButton && (mWifiDisplayCommandListener != null)) {
                // Cancel the selection
                mWifiDisplayCommandListener.unselect(mWifiDisplay);
            }
        }
    } // End of class ButtonClickListener

    /**
     * Listens to changes on this {@code WifiDisplayListItem}.
     * 
     * @see WifiDisplayListItem#setAvailability(boolean, boolean)
     */
    interface ItemChangedListener {
        /**
         * This callback would be fired when any modification on a WifiDisplay is made.<br>
         * <b>Note</b>: This is possibly due to a change on the paired or available parameters.
         * 
         * @param item The {@code WifiDisplayListItem} changed.
         * @see WifiDisplayListItem#setAvailability(boolean, boolean)
         */
        void onChanged(WifiDisplayListItem item);
    }
}
