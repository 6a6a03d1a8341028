/*
 * Shows the active Wi-Fi display from a WifiDisplayStatus in a dialog fragment, and lets the user
 * dismiss it, disconnect, toggle the favorite flag or expand the detail section. The status
 * travels through the fragment arguments: the one-argument constructor puts it in a Bundle and
 * onCreate reads it back, so an instance that the framework recreates with the no-argument
 * constructor gets the same status. onCreateView binds the views and registers this fragment as
 * their click listener, and initUI then fills them through _update. The command listener is
 * assigned only in newInstance and is not stored in the arguments.
 */
package com.intel.android.widi.app.fragment;

import android.app.Activity;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.android.widi.app.DebugUtil;
import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.WifiDisplayCommandListener;

/**
 * Popup dialog showing the currently connected Wi-Fi display.
 */
public class WifiDisplayConnectedFrag extends FragBase implements View.OnClickListener {

    public static final String TAG = WifiDisplayConnectedFrag.class.getSimpleName();

    /**
     * Bundle key under which the constructor stores the status and onCreate reads it back.
     */
    private static final String ARG_STATUS = "status";

    private ImageView mImageTitleDismissView;

    private WifiDisplayStatus mWifiDisplayStatus;

    private TextView mConnectionStatus, mDeviceName, mSignalStrength, mDetailNoteText;

    private Button mBtnFavorite, mBtnPause, mBtnDisconnect, mBtnSettings, mBtnShowDetails, mBtnDetailCollapse;

    private View mDetailSeparator;

    private ImageView mDeviceImage, mDeviceStar;

    TextView mTitle;

    boolean mFavorite = false;

    boolean mIsPlaying = false;

    /**
     * Whether the detail section is expanded; the collapse button and the separator flip it, and
     * it picks the arrow icon and the label.
     */
    boolean mIsShowDetail = false;

    WifiDisplayCommandListener mWifiDisplayCommandListener;

    /**
     * For the framework, which recreates the fragment with the arguments it was given.
     */
    public WifiDisplayConnectedFrag() {
        super(FragType.CONNECTED);
    }

    /**
     * @param status The WifiDisplayStatus to show, must not be null
     */
    public WifiDisplayConnectedFrag(WifiDisplayStatus status) {
        super(FragType.CONNECTED);

        InlineUtil.Leg.d(TAG, "WifiDisplayConnectedFrag()");

        // A Java assert runs only when assertions are enabled, so a null status is otherwise
        // stored as given.
        assert (status != null);
        mWifiDisplayStatus = status;
        // Keeping the status in the arguments lets onCreate restore it after the framework
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelable(ARG_STATUS, status);
        setArguments(args);

    }

    /**
     * Creates the fragment.
     *
     * @param status The WifiDisplayStatus to show, must not be null
     * @param cmdListener Listener used to disconnect the active display
     * @return The new fragment
     */
    public static WifiDisplayConnectedFrag newInstance(WifiDisplayStatus status, WifiDisplayCommandListener cmdListener) {
        WifiDisplayConnectedFrag f = new WifiDisplayConnectedFrag(status);

        // used to unselect the active display on disconnect
        f.mWifiDisplayCommandListener = cmdListener;
        return f;
    }

    /**
     * Update UI based on the status.
     */
    public void _update() {
        InlineUtil.Leg.d(TAG, "_update()");

        // With no active display there is nothing to show, so the dialog is closed, if one exists,
        // instead of filling the views.
        WifiDisplay activeDisplay = mWifiDisplayStatus.getActiveDisplay();
        if (activeDisplay == null) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } else {
            // device name
            mDeviceName.setText(activeDisplay.getDeviceName());

            // signal strength
            // TODO: wfd state, busy/ready/gone, signal strength
            mSignalStrength.setText("3");

        }
    }

    /**
     * Makes the UI part of a dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InlineUtil.Leg.d(TAG, "onCreateView()");
        // Passing false returns the inflated layout without attaching it to the container; the
        // caller adds it.
        View root = inflater.inflate(R.layout.frg_wfd_connected, container, false);
        mTitle = (TextView) root.findViewById(R.id.title);

        mDeviceName = (TextView) root.findViewById(R.id.device_name);
        mConnectionStatus = (TextView) root.findViewById(R.id.connection_status);
        mSignalStrength = (TextView) root.findViewById(R.id.signal_strength);
        mDetailNoteText = (TextView) root.findViewById(R.id.detail_note_text);

        mBtnFavorite = (Button) root.findViewById(R.id.btn_set_favorite);
        mBtnPause = (Button) root.findViewById(R.id.btn_pause);
        mBtnDisconnect = (Button) root.findViewById(R.id.btn_disconnect);

        mBtnFavorite.setOnClickListener(this);
        mBtnPause.setOnClickListener(this);
        mBtnDisconnect.setOnClickListener(this);

        mDeviceImage = (ImageView) root.findViewById(R.id.device_image);
        mDeviceImage.setOnClickListener(this);

        mBtnDetailCollapse = (Button) root.findViewById(R.id.btn_detail_collapse);
        mDetailSeparator = root.findViewById(R.id.detail_separator);
        mBtnDetailCollapse.setOnClickListener(this);
        mDetailSeparator.setOnClickListener(this);

        mDeviceStar = (ImageView) root.findViewById(R.id.device_icon_star);

        mImageTitleDismissView = (ImageView) root.findViewById(R.id.title_dimiss);
        mImageTitleDismissView.setOnClickListener(this);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for both constructors and reads the status from the arguments, so
        // mWifiDisplayStatus is set even when the no-argument constructor was used.
        mWifiDisplayStatus = getArguments().getParcelable(ARG_STATUS);

        setHasOptionsMenu(true);

    }

    @Override
    public void initUI() {
        InlineUtil.Leg.d(TAG, "initUI()");

        // _update writes to views bound in onCreateView, so it runs only after both the view and
        // the activity exist.
        if (mViewAndActivityCreated) {
            _update();
        }
    }

    /**
     * Handles UI events.
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while mActivity is null.
        if (mActivity != null) {
            int id = v.getId();
            // The dismiss icon is matched by view id; the other views are matched by reference.
            if (id == mImageTitleDismissView.getId()) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
            else if (v == mBtnPause) {
                Toast.makeText(getActivity(), "Pause", Toast.LENGTH_SHORT).show();
            }
            else if (v == mBtnDisconnect) {
                // The active display is unselected through the command listener, and then the
                // dialog is closed whether or not a display was active.
                WifiDisplay activeDisplay = mWifiDisplayStatus.getActiveDisplay();
                if (activeDisplay != null) {
                    mWifiDisplayCommandListener.unselect(activeDisplay);
                }

                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
            else if (v == mBtnFavorite) {
                mFavorite = !mFavorite;
            }
            else if (v == mBtnSettings) {
                // no action
            }
            else if (v == mBtnShowDetails) {
                // no action
            }
            else if (v == mBtnDetailCollapse || v == mDetailSeparator) {
                mIsShowDetail = !mIsShowDetail;

                // The maximized arrow shows while the details are expanded, and the minimized
                // arrow shows while they are collapsed.
                int arrow = mIsShowDetail ? R.drawable.expander_ic_maximized : R.drawable.expander_ic_minimized;
                mBtnDetailCollapse.setCompoundDrawablesWithIntrinsicBounds(arrow, 0, 0, 0);

                if (mIsShowDetail) {
                    mBtnDetailCollapse.setText(R.string.collapse_detail_info);
                } else {
                    mBtnDetailCollapse.setText(R.string.show_detail_info);
                }
            }
            else if (v == mDeviceImage) {
                // cycle through the debug strings
                if (DebugUtil.mDebugStringIndex >= DebugUtil.mDebugStrings.length) {
                    DebugUtil.mDebugStringIndex = 0;
                }
                mDetailNoteText.setText(DebugUtil.mDebugStrings[DebugUtil.mDebugStringIndex]);
                DebugUtil.mDebugStringIndex++;
            }
        }
    }

    @Override
    public void onResume() {
        InlineUtil.Leg.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        InlineUtil.Leg.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
