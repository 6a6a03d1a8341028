/*
 * Shows the list of wireless displays, or a panel asking to switch Wi-Fi on when Wi-Fi is off.
 * onCreateView looks up the system services, binds the supplied adapter and starts a 100 ms
 * polling loop on mHandler that waits for Wi-Fi to become enabled. Turning the switch on also
 * starts a second loop that writes the global wireless display setting until the display manager
 * reports the feature as on. Device rows handle their own clicks, while the exit button and
 * unrecognised rows dismiss the inherited dialog.
 */
package com.intel.android.widi.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.app.R;

public class WifiDisplayListFrag extends FragBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    static final String TAG = WifiDisplayListFrag.class.getSimpleName();

    ListView mDeviceInfoList;
    Button mExitButton;
    WifiDisplayListAdapter mListAdapter;
    Switch mWifiSwitch;
    DisplayManager mDisplayManager;
    WifiManager mWifiManager;
    View mWifiOffView;
    TextView mWifiOffText;
    private WifiDisplayStatus mWifiDisplayStatus;

    private static final int MSG_TURN_ON_WIFI = 1000;
    private static final int MSG_TURN_ON_DISPLAY = 1001;

    /**
     * Runs both polling loops on the thread that built the fragment. arg1 carries how many times
     * the step has already been retried, and messages obtained without setting it start at 0.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            int reTryTimes = msg.arg1;
            switch (msgId) {
                case MSG_TURN_ON_WIFI:
                    turnOnWifi(reTryTimes);
                    break;
                case MSG_TURN_ON_DISPLAY:
                    turnOnWirelessDisplay(reTryTimes);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The adapter must be set here, before onCreateView binds it to the list.
     */
    public static WifiDisplayListFrag newInstance(WifiDisplayListAdapter adapter) {
        WifiDisplayListFrag ret = new WifiDisplayListFrag();
        ret.mListAdapter = adapter;
        return ret;
    }

    public WifiDisplayListFrag() {
        super(FragType.LIST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        InlineUtil.Leg.d(TAG, "onCreateView()");

        mView = inflater.inflate(R.layout.frg_wfd_list, container, false);

        mDeviceInfoList = (ListView) mView.findViewById(R.id.device_info_list);
        mDeviceInfoList.setAdapter(mListAdapter);
        mDeviceInfoList.setOnItemClickListener(this);

        mExitButton = (Button) mView.findViewById(R.id.exit_connection);
        mExitButton.setOnClickListener(this);

        mWifiSwitch = (Switch) mView.findViewById(R.id.wifi_switcher);
        mWifiOffText = (TextView) mView.findViewById(R.id.wifi_off_message);
        mWifiOffView = mView.findViewById(R.id.wifi_off_view);

        // Services are looked up here rather than in onCreate, so turnOnWifi and onResume rely on
        // onCreateView having run first.
        mWifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        mDisplayManager = (DisplayManager) mActivity.getSystemService(Context.DISPLAY_SERVICE);
        mWifiDisplayStatus = mDisplayManager.getWifiDisplayStatus();

        tryTurnOnWifi();
        return mView;
    }

    /**
     * Starts the Wi-Fi loop at retry 0 after 100 ms.
     */
    private void tryTurnOnWifi() {
        Message msg = mHandler.obtainMessage(MSG_TURN_ON_WIFI);
        msg.arg1 = 0;
        mHandler.sendMessageDelayed(msg, 100);
    }

    private void turnOnWifi(int reTryTimes) {

        // Checks with counts 0 through 20 run and the 22nd message stops, so an enabling Wi-Fi is
        // polled for about 2.1 seconds.
        if (reTryTimes > 20) {
            return;
        }
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiSwitcherVisibility(false);
        } else {
            // While Wi-Fi is still enabling, the list stays as it is and the state is checked
            // again 100 ms later with the count raised by one.
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                Message msg = mHandler.obtainMessage(MSG_TURN_ON_WIFI);
                msg.arg1 = reTryTimes + 1;
                mHandler.sendMessageDelayed(msg, 100);
            } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                WifiSwitcherVisibility(true);
            }

            // Installed on every pass that finds Wi-Fi not enabled, replacing any earlier
            // listener. Checking the switch hides the panel and starts both loops at count 0;
            // unchecking only disables Wi-Fi.
            mWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mWifiManager.setWifiEnabled(isChecked);
                    if (isChecked) {
                        WifiSwitcherVisibility(false);
                        Message msg = mHandler.obtainMessage(MSG_TURN_ON_WIFI);
                        mHandler.sendMessageDelayed(msg, 100);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_ON_DISPLAY), 100);
                    }
                }
            });
        }
    }

    /**
     * true shows the Wi-Fi off panel and hides the list as INVISIBLE, so the list keeps its layout
     * space; false shows the list and removes the panel with GONE.
     */
    private void WifiSwitcherVisibility(boolean visibility) {
        mWifiOffView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mDeviceInfoList.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
    }

    private void turnOnWirelessDisplay(int reTryTimes) {
        if (reTryTimes > 20) {
            return;
        }
        mWifiDisplayStatus = mDisplayManager.getWifiDisplayStatus();
        // Writes the global setting each time the feature is not on, then checks again in 100 ms.
        // An exception from the write is printed and the loop goes on until the feature is on or
        // the count passes 20.
        if (mWifiDisplayStatus.getFeatureState() != WifiDisplayStatus.FEATURE_STATE_ON) {
            try {
                Settings.Global.putInt(mActivity.getContentResolver(),
                        Settings.Global.WIFI_DISPLAY_ON, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage(MSG_TURN_ON_DISPLAY);
            msg.arg1 = reTryTimes + 1;
            mHandler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InlineUtil.Leg.d(TAG, String.format("onItemClick(position=%d)", position));

        Object item = parent.getItemAtPosition(position);
        // Device rows handle their own click, which starts connecting or disconnecting.
        if (item instanceof WifiDisplayListItem) {
            WifiDisplayListItem wdli = (WifiDisplayListItem) item;
            InlineUtil.Leg.d(TAG, "item is enabled: " + wdli.isEnabled());
            InlineUtil.Leg.d(TAG, "item is available: " + wdli.mAvailable);
            wdli.onClicked(view);
        } else if (item instanceof WifiDisplayListAdapter.MiscItem) {
            WifiDisplayListAdapter.MiscItem mi = (WifiDisplayListAdapter.MiscItem) item;
            // Only a misc row of type 5 is expanded; other misc rows do nothing.
            if (mi.mItemType == 5) {
                mi.setExpanded(true);
            }
        } else {
            // Any other row, including a null item, dismisses the inherited dialog when one
            // exists.
            if ((mDialog != null))
                mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mExitButton && (mDialog != null)) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        InlineUtil.Leg.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        InlineUtil.Leg.d(TAG, "onResume()");
        int currentwifiStates = mWifiManager.getWifiState();
        // Enabling counts as on here, so the list is shown without polling. Any other state
        // unchecks the switch, shows the panel and restarts the Wi-Fi loop.
        if (currentwifiStates == WifiManager.WIFI_STATE_ENABLED
                || currentwifiStates == WifiManager.WIFI_STATE_ENABLING) {
            WifiSwitcherVisibility(false);
        } else {
            mWifiSwitch.setChecked(false);
            WifiSwitcherVisibility(true);
            tryTurnOnWifi();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        InlineUtil.Leg.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDetach() {
        InlineUtil.Leg.d(TAG, "onDetach");
        super.onDetach();
    }

    public void clearList() {
        mListAdapter.clearList();
    }
}
