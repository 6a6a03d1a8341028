/*
 * Screen for finding and connecting to Wi-Fi displays. Each DisplayManager status, read in
 * onResume or delivered by the status-changed broadcast, goes through update. update refreshes the
 * global on/off setting and the list adapter, picks a stage with getCurrentStage, swaps in the
 * matching fragment through showFrag, then syncs the action-bar switch. The list calls back
 * through select and unselect to connect or disconnect. While the list is idle, a Handler rescans
 * after six seconds. The receiver is registered only between onResume and onPause, and pending
 * scans are dropped in onPause.
 */
package com.intel.android.widi.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.media.MediaRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.intel.android.widi.app.control.BottomMenu;
import com.intel.android.widi.app.fragment.FragBase;
import com.intel.android.widi.app.fragment.LowerEnterPinNewFrag;
import com.intel.android.widi.app.fragment.WifiDisplayConnectedFrag;
import com.intel.android.widi.app.fragment.WifiDisplayListAdapter;
import com.intel.android.widi.app.fragment.WifiDisplayListFrag;
import com.intel.android.widi.help.HelpCenter;

public class WfdUtilActivity extends Activity implements
		WifiDisplayCommandListener {

	public static final String TAG = WfdUtilActivity.class.getSimpleName();

	private static final String ACTION_WIFI_DISPLAY_STATUS_CHANGED = "android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED";
	private static final String EXTRA_WIFI_DISPLAY_STATUS = "android.hardware.display.extra.WIFI_DISPLAY_STATUS";

	// UI stages derived from the Wi-Fi display status
	public static final int STAGE_IDLE = 3000;
	public static final int STAGE_SCANNING = 3001;
	public static final int STAGE_CONNECTING = 3010;
	public static final int STAGE_ENTER_PIN = 3011;
	public static final int STAGE_CONNECTED = 3020;

	// Handler message that triggers the next scan
	public static final int MSG_SCAN = 3001;

	/**
	 * Gates the periodic rescan in scheduleScanIfNecessary; while it is false, no further scan is
	 * queued.
	 */
	boolean mContinuousSearch = true;

	/**
	 * Built when the field is initialized, so it binds to the main thread's looper; onPause clears
	 * its queued scans.
	 */
	LocalHandler mLocalHandler = new LocalHandler();

	MediaRouter mRouter;
	final MediaRouterCallback mCallback = new MediaRouterCallback();

	/**
	 * Cached by onPrepareOptionsMenu so that onResume can hide the scan item; it stays null until
	 * the menu is first prepared.
	 */
	MenuItem mMenuItem;
	/**
	 * Set when the user has enabled or disabled Wi-Fi display in settings.
	 */
	private boolean mWifiDisplayOnSetting;
	// The intended overall state of Wifi Display.
	private WifiDisplayStatus mWifiDisplayStatus;

	/**
	 * Shared by every WifiDisplayListFrag that showFrag creates; its change notifications come
	 * back through mDataSetObserver and run showFrag again.
	 */
	WifiDisplayListAdapter mWifiDisplayListAdapter;
	ListAdapterObserver mDataSetObserver;
	private Switch mActionBarSwitch;

	/**
	 * The status-changed action is added in onCreate, and registerReceiver uses the filter on
	 * every onResume.
	 */
	private final IntentFilter mFilter = new IntentFilter();

	/**
	 * The fragment on screen now; showFrag checks its type against the stage so that an equivalent
	 * fragment is not replaced.
	 */
	FragBase mFragment = null;

	public BottomMenu mBottomMenu;

	 public HelpCenter mHelpCenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		InlineUtil.Leg.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_route_chooser_layout);

		mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu_layout);
		mWifiDisplayListAdapter = WifiDisplayListAdapter.newInstance(this, this);
		mDataSetObserver = new ListAdapterObserver();
		// From here on, any adapter change, including the one update triggers, makes the activity
		// re-evaluate which fragment to show.
		mWifiDisplayListAdapter.registerDataSetObserver(mDataSetObserver);

		mFilter.addAction(ACTION_WIFI_DISPLAY_STATUS_CHANGED);

		mRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
		// Must be set before onResume calls getWifiDisplayStatus on it.
		mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		
		mHelpCenter = new HelpCenter(this);
	    mHelpCenter.init();
	}

	@Override
	public void onStart() {
		InlineUtil.Leg.d(TAG, "onStart");
		super.onStart();

		// A new Switch is built on every onStart and becomes the action bar's custom view, aligned
		// to the end and centred vertically; the padding keeps it off the right edge.
		mActionBarSwitch = new Switch(this);
		final int padding = getResources().getDimensionPixelSize(
				R.dimen.action_bar_switch_padding);
		mActionBarSwitch.setPadding(0, 0, padding, 0);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar()
				.setCustomView(
						mActionBarSwitch,
						new ActionBar.LayoutParams(
								ActionBar.LayoutParams.WRAP_CONTENT,
								ActionBar.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER_VERTICAL | Gravity.END));

		// onStart runs before onResume, so the switch exists by the time update and applyState in
		// onResume touch it.
		mActionBarSwitch.setOnCheckedChangeListener(mSwitchOnCheckedChangedListener);
	}

	/**
	 * Shows an alert with the given text and a single OK button that only dismisses it; the switch
	 * listener uses it to report a failed settings write.
	 */
	private void openDialog(String string) {
		InlineUtil.Leg.d(TAG, "openDialog");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("WiFi Display")
				.setMessage(string)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onResume() {
		InlineUtil.Leg.d(TAG, "onResume");
		super.onResume();

		// Reads the current status at once instead of waiting for a broadcast, so the fragment and
		// the switch are right as soon as the screen appears.
		update(mDisplayManager.getWifiDisplayStatus());
		// Registered after the first update, so broadcast-driven updates only happen between here
		// and onPause.
		registerReceiver(mReceiver, mFilter);

		mRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mCallback);

		// Every resume starts one scan; scheduleScanIfNecessary chains the later ones.
		mDisplayManager.startWifiDisplayScan();

		mHelpCenter.onActivityResume();
		mHelpCenter.resume(0);
		
		// The scan item stays hidden, and onPrepareOptionsMenu hides it again each time the menu
		// is prepared.
		if (mMenuItem != null) {
			mMenuItem.setVisible(false);			
		}
	}

	@Override
	public void onPause() {
		InlineUtil.Leg.d(TAG, "onPause");
		super.onPause();

		unregisterReceiver(mReceiver);

		// A null token removes every pending message and callback, so no scheduled scan fires
		// while the activity is paused.
		mLocalHandler.removeCallbacksAndMessages(null);
		
		mHelpCenter.onActivityPause();
	}

	@Override
	public void onStop() {
		InlineUtil.Leg.d(TAG, "onStop");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		InlineUtil.Leg.d(TAG, "onDestroy");
		super.onDestroy();
		
	    mDisplayManager = null;
        // The MediaRouter callback added in onResume is removed only here; the receiver was
        // already unregistered in onPause.
        mRouter.removeCallback(mCallback);
        mRouter = null;

        mWifiDisplayListAdapter = null;
        mReceiver = null;
        mFragment = null;		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		InlineUtil.Leg.d(TAG, "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.common, menu);
		mBottomMenu.cloneOptionMenu(menu);	
			
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mHelpCenter.onPrepareOptionsMenu(menu);
		
		mMenuItem = menu.findItem(R.id.menu_item_scan);
		// Scan is enabled only when the feature is on and no scan is running; before the first
		// status arrives, the enabled state is left as it was.
		if (mMenuItem != null && mWifiDisplayStatus != null) {
			mMenuItem
					.setEnabled(mWifiDisplayStatus.getFeatureState() == WifiDisplayStatus.FEATURE_STATE_ON
							&& mWifiDisplayStatus.getScanState() == WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
		}
		
		if (mMenuItem != null) {
			mMenuItem.setVisible(false);
		}
		
		super.onPrepareOptionsMenu(menu);
		// Always returns true, so the menu is shown whatever the superclass returns.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InlineUtil.Leg.d(TAG, "onOptionsItemSelected()");
		boolean ret = false;
		
		if ( !ret ) {
			switch (item.getItemId()) {
			case R.id.menu_item_settings:
				startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
				ret = true;
				break;
			case R.id.menu_item_help:
				mHelpCenter.openDrawer(); 
				ret = true;
				break;
			case R.id.menu_item_scan:
				// There are three outcomes. A disabled feature shows a toast and no scan starts. A
				// setting that is off shows a toast asking the user to turn it on. Otherwise a
				// scan starts only if none is running, and nothing visible happens if one is.
				if (mWifiDisplayStatus.getFeatureState() == WifiDisplayStatus.FEATURE_STATE_DISABLED) {
					 Toast.makeText(this.getApplicationContext(),
			                    "Intel® WiDi is disabled because Wi-Fi is off.", Toast.LENGTH_SHORT).show();
				} else {
					if (mWifiDisplayOnSetting) {
						if(mWifiDisplayStatus.getScanState() == WifiDisplayStatus.SCAN_STATE_NOT_SCANNING){
							mDisplayManager.startWifiDisplayScan();
							Toast.makeText(this.getApplicationContext(),
			                    "Scanning", Toast.LENGTH_SHORT).show();
						}
					} else {
						 Toast.makeText(this.getApplicationContext(),
		                    "To see devices, turn Intel® WiDi on.", Toast.LENGTH_SHORT).show();
					}
				}
				// The scan item counts as handled in every branch, even when no scan was started.
				ret = true;
				break;
	        default:
				break;
			}
		}
		
		// The superclass is still called for every item, but its result is ignored; ret reports
		// only the three items handled here.
		super.onOptionsItemSelected(item);
		return ret;
	}
	
	@Override
	public void onBackPressed() {
	    boolean ret = false;
	    // An open help drawer takes the Back press and is closed; only when the drawer is already
	    // closed does Back get the default handling, which finishes the activity.
	    if( mHelpCenter.isDrawerOpened() ) {
	        ret = true;
	        mHelpCenter.closeDrawer();
	    }
	    if( !ret ) {
	        super.onBackPressed();
	    }
	}

	/**
	 * Queues a scan only when continuous search is on, the list fragment is shown and the stage is
	 * idle, meaning no scan is running and no display is connecting or connected. It runs after
	 * each status broadcast, so when a scan ends and the status drops back to idle, the next scan
	 * is queued. This makes a loop with a six-second gap.
	 */
	void scheduleScanIfNecessary() {
		boolean inList = mFragment instanceof WifiDisplayListFrag;
		if (mContinuousSearch
				&& inList
				&& getCurrentStage() == STAGE_IDLE) {
			InlineUtil.Leg.d(TAG, "NOT SCAN_STATE_SCANNING");
			mLocalHandler.scheduleNextScan();
		} else {
			InlineUtil.Leg.d(TAG, "SCAN_STATE_SCANNING");
		}
	}

	/**
	 * Scanning outranks any display state, so a scan while connected gives STAGE_SCANNING;
	 * otherwise connecting or connected map to their stages, and anything else is idle.
	 * STAGE_ENTER_PIN is never returned. mWifiDisplayStatus must be set first, since it is read
	 * without a null check.
	 */
	int getCurrentStage() {
		InlineUtil.Leg.d(TAG, "getCurrentStage");
		int stage = STAGE_IDLE;
		if (mWifiDisplayStatus.getScanState() == WifiDisplayStatus.SCAN_STATE_SCANNING) {
			/* While scanning, display scanning stage UI */
			stage = STAGE_SCANNING;
		} else {
			switch (mWifiDisplayStatus.getActiveDisplayState()) {
			case WifiDisplayStatus.DISPLAY_STATE_CONNECTING:
				stage = STAGE_CONNECTING;
				break;
			case WifiDisplayStatus.DISPLAY_STATE_CONNECTED:
				stage = STAGE_CONNECTED;
				break;
			default:
				break;
			}
		}

		return stage;
	}

	void showFrag(int stage) {
		InlineUtil.Leg.d(TAG, "showFrag(" + stage + ")");
		boolean fragChanged = true;
		if (null != mFragment) {
			// Connecting, scanning and idle all share the list fragment, so moving between them
			// keeps the same instance; for example, going from idle to scanning with a
			// WifiDisplayListFrag shown leaves fragChanged false.
			switch (stage) {
			case STAGE_CONNECTED:
				if (mFragment instanceof WifiDisplayConnectedFrag) {
					fragChanged = false;
				}
				break;
			case STAGE_CONNECTING:
			case STAGE_SCANNING:
			case STAGE_IDLE:
				if (mFragment instanceof WifiDisplayListFrag) {
					fragChanged = false;
				}
				break;
			case STAGE_ENTER_PIN:
				if (mFragment instanceof LowerEnterPinNewFrag) {
					fragChanged = false;
				}
				break;
			default:
				break;
			}
		}
		if (fragChanged) {
			switch (stage) {
			case STAGE_CONNECTED:
				// The connected fragment gets the status at creation time and is not rebuilt while
				// the stage stays connected.
				mFragment = WifiDisplayConnectedFrag.newInstance(
						mWifiDisplayStatus, this);
				break;
			case STAGE_CONNECTING:
			case STAGE_SCANNING:
			case STAGE_IDLE:
				mFragment = WifiDisplayListFrag.newInstance(mWifiDisplayListAdapter);
				break;
			case STAGE_ENTER_PIN:
				mFragment = LowerEnterPinNewFrag.newInstance();
				break;
			default:
				break;
			}
			if (null != mFragment) {
				InlineUtil.Leg.d(TAG, "attach new frag");
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The fragment's type string is used as its tag. commit() schedules the
				// replacement rather than running it at once, and the help center is then told
				// about the new screen type.
				ft.replace(R.id.media_route_chooser_layout, mFragment,
						mFragment.getFragType().toString());
				ft.commit();
				mHelpCenter.onScreenChanged(mFragment.getFragType());
			}

		} else {
			InlineUtil.Leg.d(TAG, "reuse previous frag");
		}
	}

	/**
	 * Set in onCreate and cleared in onDestroy; every scan, connect and disconnect goes through
	 * it.
	 */
	private DisplayManager mDisplayManager;

	/**
	 * Created with the activity and reused on every onResume/onPause registration.
	 */
	private BroadcastReceiver mReceiver = new WifiDisplayBroadcastReceiver();

	/**
	 * Empties the list fragment's list when the user turns the feature off; other fragments are
	 * left untouched.
	 */
	private void cleanFrag() {
		if (mFragment instanceof WifiDisplayListFrag) {
			((WifiDisplayListFrag) mFragment).clearList();
		}
	}

	/**
	 * The order matters. The stored status is replaced before the adapter and showFrag read it,
	 * and applyState runs last so that the switch shows the setting just read.
	 */
	private void update(WifiDisplayStatus wifiDisplayStatus) {
		InlineUtil.Leg.d(TAG, "update");
		try {
			// A missing setting reads as 0, meaning off. If reading throws SecurityException, the
			// previous value of mWifiDisplayOnSetting is kept.
			mWifiDisplayOnSetting = Settings.Global.getInt(getContentResolver(),
					"wifi_display_on", 0) != 0;
		} catch (SecurityException e) {
			InlineUtil.Leg.d(TAG, "SecurityException: " + e.getMessage());
		}

		mWifiDisplayStatus = wifiDisplayStatus;
		mWifiDisplayListAdapter.update(mWifiDisplayStatus);
		showFrag(getCurrentStage());

		applyState();

	}

	private void applyState() {

		final int featureState = mWifiDisplayStatus.getFeatureState();

		InlineUtil.Leg.d(TAG, "applyState, featureState:" + featureState);

	
			// The listener is detached while the switch is updated, so setChecked does not fire it
			// and write the setting back; it is attached again at the end.
			mActionBarSwitch.setOnCheckedChangeListener(null);
			InlineUtil.Leg.d(
					TAG,
					"applyState, featureState != WifiDisplayStatus.FEATURE_STATE_DISABLED:"
							+ (featureState != WifiDisplayStatus.FEATURE_STATE_DISABLED));
			InlineUtil.Leg.d(TAG, "applyState, mWifiDisplayOnSetting:"
					+ mWifiDisplayOnSetting);
			// The switch can be used in every feature state except disabled, and its checked state
			// follows the stored setting, not the live feature state.
			mActionBarSwitch
					.setEnabled(featureState != WifiDisplayStatus.FEATURE_STATE_DISABLED);
			mActionBarSwitch.setChecked(mWifiDisplayOnSetting);
			mActionBarSwitch
					.setOnCheckedChangeListener(mSwitchOnCheckedChangedListener);

	}

	/**
	 * Reacts only to user toggles, because applyState and the rollback below detach it before
	 * calling setChecked.
	 */
	private final CompoundButton.OnCheckedChangeListener mSwitchOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			InlineUtil.Leg.d(TAG, "mWifiDisplayOnSetting ==" + mWifiDisplayOnSetting);
			mWifiDisplayOnSetting = isChecked;
			InlineUtil.Leg.d(TAG, "isChecked ==" + isChecked);

			try {
				 Settings.Global.putInt(getContentResolver(),
				 "wifi_display_on", isChecked ?
				 1 : 0);

				// Turning the feature off clears the device list right away instead of waiting for
				// the next status update.
				if (!mWifiDisplayOnSetting) {
					cleanFrag();
				}
			} catch (SecurityException e) {
				InlineUtil.Leg.d(TAG, "SecurityException e 111 : " + e.getMessage());
				// On SecurityException the field and the switch go back to the previous value. The
				// listener is detached during the rollback so that it does not try the write
				// again, and then the message appears in a dialog.
				mWifiDisplayOnSetting = !isChecked;

				mActionBarSwitch.setOnCheckedChangeListener(null);
				mActionBarSwitch.setChecked(mWifiDisplayOnSetting);
				mActionBarSwitch
						.setOnCheckedChangeListener(mSwitchOnCheckedChangedListener);
				openDialog(e.getMessage());
			}

		}
	};



	@Override
	public void select(WifiDisplay wfd) {
		InlineUtil.Leg.d(TAG, "select");
		// Any queued periodic scan is cancelled before connecting, so it cannot start during the
		// connection attempt.
		mLocalHandler.removeMessages(MSG_SCAN);
		mDisplayManager.connectWifiDisplay(wfd.getDeviceAddress());
	}

	@Override
	public void unselect(WifiDisplay wfd) {
		InlineUtil.Leg.d(TAG, "unselect");
		mDisplayManager.disconnectWifiDisplay();
	}

	/**
	 * Registered for live-video routes in onResume; every callback only writes a debug line, so
	 * route events do not change the UI.
	 */
	class MediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteSelected(MediaRouter router, int type,
				MediaRouter.RouteInfo info) {
			InlineUtil.Leg.d(TAG, "onRouteSelected");
		}

		@Override
		public void onRouteUnselected(MediaRouter router, int type,
				MediaRouter.RouteInfo info) {
			InlineUtil.Leg.d(TAG, "onRouteUnselected");
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
			InlineUtil.Leg.d(TAG, "onRouteAdded");
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
			InlineUtil.Leg.d(TAG, "onRouteRemoved");

		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
			InlineUtil.Leg.d(TAG, "onRouteChanged");

		}

		@Override
		public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info,
				MediaRouter.RouteGroup group, int index) {
			InlineUtil.Leg.d(TAG, "onRouteGrouped");
		}

		@Override
		public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info,
				MediaRouter.RouteGroup group) {
			InlineUtil.Leg.d(TAG, "onRouteUngrouped");
		}

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
			InlineUtil.Leg.d(TAG, "onRouteVolumeChanged");
		}

	}

	/**
	 * Runs only while the activity is resumed; each status-changed broadcast feeds update and then
	 * scheduleScanIfNecessary.
	 */
	class WifiDisplayBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			InlineUtil.Leg.d(TAG, "onReceive");

			String action = intent.getAction();
			if (action.equals(ACTION_WIFI_DISPLAY_STATUS_CHANGED)) {
				// get the status from extra
				// or call displaymanager.getWifiDisplayStatus();

				boolean objOK = true;
				WifiDisplayStatus status = null;
				if (objOK) {
					status = mDisplayManager.getWifiDisplayStatus();
				}
				if (objOK || null == status) {
					status = intent.getParcelableExtra(EXTRA_WIFI_DISPLAY_STATUS);
				}
				// A null status is only logged, and the UI stays as it was.
				if (null == status) {
					InlineUtil.Leg.d(TAG, "status obj is NOT valid");
				} else {
					update(status);
					// Runs after update so that it sees the new fragment and stage.
					scheduleScanIfNecessary();
				}
			}
		}

	}

	/**
	 * Re-evaluates the stage on every change or invalidation of the adapter, so the fragment shown
	 * follows the list data.
	 */
	class ListAdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			InlineUtil.Leg.d(TAG, "onChanged");
			showFrag(getCurrentStage());
		}

		@Override
		public void onInvalidated() {
			InlineUtil.Leg.d(TAG, "onInvalidated");
			showFrag(getCurrentStage());
		}
	}

	/**
	 * Runs on the main thread and acts only on MSG_SCAN, which starts a scan; any other message is
	 * passed to the superclass untouched.
	 */
	class LocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			switch (id) {
			case MSG_SCAN:
				mDisplayManager.startWifiDisplayScan();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

		void scheduleNextScan() {
			// Removing any queued MSG_SCAN first leaves only one pending scan, 6 * 1000 ms = six
			// seconds after the most recent call, even when broadcasts come in bursts.
			removeMessages(MSG_SCAN);
			sendEmptyMessageDelayed(MSG_SCAN,
					6 * 1000l);
		}
	}

}
