/*
 * A dialog fragment that follows the wifi display status and swaps in a matching child fragment:
 * the list, PIN entry or connected view. Status comes from DisplayManager on resume and from the
 * status-changed broadcast. Both go through update, which refreshes the adapter and calls
 * showFrag(getCurrentStage()); adapter data changes also re-run showFrag. LocalHandler starts a
 * scan only while idle. After each broadcast, scheduleScanIfNecessary queues another scan 12
 * seconds later while the list is shown. onAttach gets the system services, onCreate builds the
 * adapter and filter, onResume registers the receiver, callback and first scan, and onPause undoes
 * the receiver and messages.
 */
package com.intel.android.widi.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.media.MediaRouter;
import android.media.MediaRouter.RouteGroup;
import android.media.MediaRouter.RouteInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.WfdUtilActivity;
import com.intel.android.widi.app.WifiDisplayCommandListener;

/**
 * Dialog that lets the user choose a wifi display route.
 */
public class MediaRouteChooserDialogFragment extends DialogFragment implements WifiDisplayCommandListener{
	public static final String TAG = MediaRouteChooserDialogFragment.class.getSimpleName();
	/**
	 * Built with this as its WifiDisplayCommandListener, so the adapter's select and unselect
	 * calls come back to this class.
	 */
	WifiDisplayListAdapter mWifiDisplayListAdapter;
	private LinearLayout mRootLayout;
	
	private DisplayManager mDisplayManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Created in the constructor; onCreate adds its only action before onResume registers the
	 * receiver with it.
	 */
	private final IntentFilter mFilter;
	
	private boolean mWifiDisplayOnSetting;
	private WifiDisplayStatus mWifiDisplayStatus;
	
	/**
	 * Gates rescheduling in scheduleScanIfNecessary. When false, a scan is requested only on
	 * resume.
	 */
	boolean mContinuousSearch = true;
	LocalHandler mLocalHandler = new LocalHandler();

	ListAdapterObserver mDataSetObserver;
	
	Context mContext;

	MediaRouter mRouter;
	final MediaRouterCallback mCallback = new MediaRouterCallback();
	
	/**
	 * The current child; null until the first showFrag. Its class is compared so that an
	 * equivalent child is not replaced.
	 */
	FragBase mFragment = null;

	public MediaRouteChooserDialogFragment() {
		mReceiver =  new WifiDisplayBroadcastReceiver();
		mFilter = new IntentFilter();
	}

	public static MediaRouteChooserDialogFragment newInstance(){
        return new MediaRouteChooserDialogFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		InlineUtil.Leg.d(TAG, "onAttach");
		super.onAttach(activity);
		// The services obtained here are used from onCreate and onResume on, so onAttach must run
		// before them.
		mContext = getActivity();
		mRouter = (MediaRouter) activity.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		mDisplayManager = (DisplayManager)mContext.
				getSystemService(Context.DISPLAY_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		InlineUtil.Leg.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mWifiDisplayListAdapter = WifiDisplayListAdapter.newInstance(mContext, this);
		mDataSetObserver = new ListAdapterObserver();
		mWifiDisplayListAdapter.registerDataSetObserver(mDataSetObserver);
		mFilter.addAction(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		InlineUtil.Leg.d(TAG, "onCreateDialog");
		return new RouteChooserDialog(getActivity(), getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InlineUtil.Leg.d(TAG, "onCreateView");
		mRootLayout = (LinearLayout) inflater.inflate(R.layout.media_route_chooser_layout, container, false);
		return mRootLayout;
	}

	@Override
	public void onStart() {
		InlineUtil.Leg.d(TAG, "onStart");
        super.onStart();

	}

	@Override
	public void onResume() {
		InlineUtil.Leg.d(TAG, "onResume");
		super.onResume();
		// Update runs before the receiver is registered, so the current status and the first child
		// are shown even if no broadcast arrives. The router callback only logs.
		update(mDisplayManager.getWifiDisplayStatus());
		mContext.registerReceiver(mReceiver, mFilter);
		mRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mCallback);
		// Asks for a scan right away; later scans are spaced by scheduleNextScan.
		mLocalHandler.sendEmptyMessage(WfdUtilActivity.MSG_SCAN);
	}

	@Override
	public void onPause() {
		InlineUtil.Leg.d(TAG, "onPause");
		super.onPause();
		mContext.unregisterReceiver(mReceiver);
		// Drops any pending MSG_SCAN, so no scan starts after pause.
		mLocalHandler.removeCallbacksAndMessages(null);
		// While a connection is in progress the scan is left running.
		if(getCurrentStage() !=  WfdUtilActivity.STAGE_CONNECTING){
			mDisplayManager.stopWifiDisplayScan();
		}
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
	}

	@Override
	public void onDetach() {
		InlineUtil.Leg.d(TAG, "onDetach");
		super.onDetach();
		mDisplayManager = null;
		// The callback is removed before mRouter is nulled. onAttach must run again before the
		// next resume.
		mRouter.removeCallback(mCallback);
		mRouter = null;
		mWifiDisplayListAdapter = null;
		mReceiver = null;
		mFragment = null;
		mContext = null;
	}

	/**
	 * Schedules the next scan while the list is shown and no scan is running.
	 */
	void scheduleScanIfNecessary() {
		boolean inList = mFragment instanceof WifiDisplayListFrag;
		// Example: with the list showing, no scan running and nothing connecting, the next scan is
		// queued for 12 seconds later. While scanning, nothing is queued; a later broadcast
		// reschedules.
		if(mContinuousSearch && inList && 
				getCurrentStage() ==  WfdUtilActivity.STAGE_IDLE){
			InlineUtil.Leg.d(TAG, "NOT SCAN_STATE_SCANNING");
			mLocalHandler.scheduleNextScan();
		}else{
			InlineUtil.Leg.d(TAG, "SCAN_STATE_SCANNING");
			
		}
	}

	/**
	 * Maps the wifi display status to one of WfdUtilActivity's stages: idle, scanning,
	 * connecting or connected.
	 */
	int getCurrentStage() {
		InlineUtil.Leg.d(TAG, "getCurrentStage");
		// Needs mWifiDisplayStatus to be set by update first. Scanning takes precedence over the
		// connection state. Any other display state stays idle.
		int ret = WfdUtilActivity.STAGE_IDLE;
		// Example: a scan running while a display is connected yields STAGE_SCANNING.
		if( mWifiDisplayStatus.getScanState() ==  WifiDisplayStatus.SCAN_STATE_SCANNING ){
			ret = WfdUtilActivity.STAGE_SCANNING;
		}else{
			int activeDisplayState = mWifiDisplayStatus.getActiveDisplayState();
			switch( activeDisplayState ){
				case WifiDisplayStatus.DISPLAY_STATE_CONNECTING: ret = WfdUtilActivity.STAGE_CONNECTING;
					break;
				case WifiDisplayStatus.DISPLAY_STATE_CONNECTED: ret = WfdUtilActivity.STAGE_CONNECTED;
					break;
			}
		}
		return ret;
	}
	
	void showFrag(int stage) {
		
	    InlineUtil.Leg.d(TAG, "showFrag(" + stage + ")");
		// Starts true, so the first call, with mFragment null, always creates a child.
		boolean fragChanged = true;  
		if( mFragment != null ){
			switch (stage) {
			case WfdUtilActivity.STAGE_IDLE:
			case WfdUtilActivity.STAGE_SCANNING:
			case WfdUtilActivity.STAGE_CONNECTING:
				// Idle, scanning and connecting share the list fragment, so moving between them
				// keeps the same instance.
				fragChanged = !(mFragment instanceof WifiDisplayListFrag);
				break;
			case WfdUtilActivity.STAGE_ENTER_PIN:
				fragChanged = !(mFragment instanceof LowerEnterPinNewFrag);
				break;
			case WfdUtilActivity.STAGE_CONNECTED:
				fragChanged = !(mFragment instanceof WifiDisplayConnectedFrag);
				break;
			}
		}
		
		if( fragChanged){
			switch (stage) {
			case WfdUtilActivity.STAGE_IDLE:
			case WfdUtilActivity.STAGE_SCANNING:
			case WfdUtilActivity.STAGE_CONNECTING:
				mFragment = WifiDisplayListFrag.newInstance(mWifiDisplayListAdapter);
				break;
			case WfdUtilActivity.STAGE_ENTER_PIN:
				mFragment = LowerEnterPinNewFrag.newInstance();
				break;
			case WfdUtilActivity.STAGE_CONNECTED:
				// Recreated only when switching from another type, so later status changes do not
				// rebuild the connected view.
				mFragment = WifiDisplayConnectedFrag.newInstance(mWifiDisplayStatus,this);
				break;
			}
			if( mFragment != null ){
				InlineUtil.Leg.d(TAG, "attach new frag");
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction ft  = fm.beginTransaction();

				// The tag is the FragType name, for example "LIST". The child replaces whatever is
				// in the container.
				ft.replace(R.id.media_route_chooser_layout, mFragment, mFragment.getFragType().toString());
				ft.commit();
			}
		}else{
			InlineUtil.Leg.d(TAG, "reuse previous frag"); 
		}
	}

	private void update(WifiDisplayStatus wifiDisplayStatus) {
		InlineUtil.Leg.d(TAG, "update");
		
        try {
            // A missing setting reads as 0, meaning off. A SecurityException keeps the previous
            // value.
            mWifiDisplayOnSetting = Settings.Global.getInt(
                    mContext.getContentResolver(),
                    Settings.Global.WIFI_DISPLAY_ON, 0) != 0;
        } catch (SecurityException ex) {
        	InlineUtil.Leg.d(TAG, "SecurityException: " + ex.getMessage());
        }

        // Stored before showFrag, because getCurrentStage reads it.
        mWifiDisplayStatus = wifiDisplayStatus;

        mWifiDisplayListAdapter.update(mWifiDisplayStatus);
        
        showFrag(getCurrentStage());
        
	}
	
	@Override
	public void select(WifiDisplay wfd) {
		InlineUtil.Leg.d(TAG, "select" );
		// A queued scan is dropped first so that it cannot start during the connection attempt.
		mLocalHandler.removeMessages(WfdUtilActivity.MSG_SCAN);
		mDisplayManager.connectWifiDisplay(wfd.getDeviceAddress());
	}

	@Override
	public void unselect(WifiDisplay wfd) {
		InlineUtil.Leg.d(TAG, "unselect" );
		// Takes no argument; it disconnects whichever display is active.
		mDisplayManager.disconnectWifiDisplay();
		
	}

	/**
	 * Every override only logs. The callback is registered in onResume and removed in onDetach.
	 */
	class MediaRouterCallback extends MediaRouter.Callback {
		@Override
		public void onRouteSelected(MediaRouter router, int type,
				RouteInfo info) {
			InlineUtil.Leg.d( TAG, "onRouteSelected" );
		}

		@Override
		public void onRouteUnselected(MediaRouter router, int type,
				RouteInfo info) {
			InlineUtil.Leg.d( TAG, "onRouteUnselected" );
		}

		@Override
		public void onRouteAdded(MediaRouter router, RouteInfo info) {
			InlineUtil.Leg.d( TAG, "onRouteAdded" );
		}

		@Override
		public void onRouteRemoved(MediaRouter router, RouteInfo info) {
			InlineUtil.Leg.d( TAG, "onRouteRemoved" );
		}

		@Override
		public void onRouteChanged(MediaRouter router, RouteInfo info) {
			InlineUtil.Leg.d( TAG, "onRouteChanged" );
		}

		@Override
		public void onRouteGrouped(MediaRouter router, RouteInfo info,
				RouteGroup group, int index) {
			InlineUtil.Leg.d( TAG, "onRouteGrouped" );
		}

		@Override
		public void onRouteUngrouped(MediaRouter router, RouteInfo info,
				RouteGroup group) {
			InlineUtil.Leg.d( TAG, "onRouteUngrouped" );
		}

		@Override
		public void onRouteVolumeChanged(MediaRouter router, RouteInfo info) {
			InlineUtil.Leg.d( TAG, "onRouteVolumeChanged" );
		}
	}

	class RouteChooserDialog extends Dialog {

		public RouteChooserDialog(Context context, int theme) {
			super(context, theme);
			// Window features must be requested before content is set, so this is done in the
			// constructor.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		}

		@Override
		public void onBackPressed() {
			InlineUtil.Leg.d( TAG, "onBackPressed" );
			super.onBackPressed();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			InlineUtil.Leg.d( TAG, "onKeyDown" );
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			InlineUtil.Leg.d( TAG, "onKeyUp" );
			return super.onKeyUp(keyCode, event);
		}
	}
	class WifiDisplayBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			InlineUtil.Leg.d(TAG, "onReceive");
			String action = intent.getAction();
			// The filter holds only this action, but it is checked again here.
			if (action.equals(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)) {
				WifiDisplayStatus status = mDisplayManager.getWifiDisplayStatus();
				// the status carried by the intent is always preferred
				boolean forceUseStatusObj = true;
				if( forceUseStatusObj || status == null ){
					status = intent.getParcelableExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS);
				}
				// A null status triggers neither an update nor a rescheduled scan.
				if(status == null ) {
					InlineUtil.Leg.d(TAG, "status obj is NOT valid");
				}else{
					update(status);
					scheduleScanIfNecessary();
				}
			}
		}
	}

	class ListAdapterObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			InlineUtil.Leg.d(TAG, "onChanged");
			// Adapter changes re-evaluate the stage, which may swap the child fragment.
			showFrag(getCurrentStage());
		}

		@Override
		public void onInvalidated() {
			InlineUtil.Leg.d(TAG, "onInvalidated");
			showFrag(getCurrentStage());
		}
	}

	class LocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			case WfdUtilActivity.MSG_SCAN:
				// The stage is checked again on delivery, so a scan queued 12 seconds earlier is
				// skipped if connecting has begun.
				if(getCurrentStage() == WfdUtilActivity.STAGE_IDLE){
					mDisplayManager.startWifiDisplayScan();
				}
				break;
			}
			super.handleMessage(msg);
		}

		void scheduleNextScan() {
			removeMessages(WfdUtilActivity.MSG_SCAN);
			// Removing first keeps at most one MSG_SCAN pending; each call pushes the scan back to
			// 12000 ms from now.
			sendEmptyMessageDelayed(WfdUtilActivity.MSG_SCAN, 12000);
		}
	}
}
