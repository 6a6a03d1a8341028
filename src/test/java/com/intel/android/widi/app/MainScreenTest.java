/*
 * Exercises WfdUtilActivity's main screen end to end through AppScreen. It covers the on/off
 * switch in the action bar, the scan cycle seen through getCurrentStage, the collapsed and
 * expanded display list, connecting and cancelling from a row, the connected view with its
 * buttons, the Wi-Fi off panel and the settings item. Each test seeds the sinks and the feature
 * setting and starts the activity. It then advances the main looper by fixed amounts so that
 * delayed scans and status changes arrive before it asserts. The h1600dp height gives the list
 * room to attach many rows at once for AppScreen.rows.
 */
package com.intel.android.widi.app;

import static com.intel.android.widi.app.AppScreen.idle;
import static com.intel.android.widi.app.AppScreen.rows;
import static com.intel.android.widi.app.AppScreen.TWO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.intel.android.widi.app.control.AnimateProgressBar;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainScreenTest {

	/**
	 * The action bar's custom view is the feature switch. The first test confirms through
	 * AppScreen.feature that clicking it toggles wifi_display_on.
	 */
	private static Switch onOff(WfdUtilActivity activity) {
		return (Switch) activity.getActionBar().getCustomView();
	}

	@Test
	public void switchOffEmptiesTheListAndOnFillsItAgainAfterTheNextScan() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);

		onOff(activity).performClick();
		// The adapter is already empty right after the click. The setting and the attached rows
		// are checked only after 100 ms of looper time.
		assertEquals(0, AppScreen.list(activity).getCount());
		idle(100);
		assertEquals(0, AppScreen.feature());
		assertEquals(Collections.emptyList(), rows(activity));

		onOff(activity).performClick();
		idle(100);
		assertEquals(1, AppScreen.feature());
		assertTrue(onOff(activity).isChecked());
		// Right after the feature comes back on, only the remembered display is listed. Available
		// and Office return only after a later scan, which the 8000 ms idle covers given the
		// six-second rescan checked in the next test.
		assertEquals(Arrays.asList("Paired", "Living room TV"), rows(activity));
		idle(8000);
		assertEquals(Arrays.asList("Paired", "Living room TV", "Available", "Office"), rows(activity));
	}

	@Test
	public void scanStartsOnResumeAndAgainSixSecondsAfterEachScan() {
		WfdUtilActivity activity = AppScreen.launch(TWO, true);
		idle(10);
		// The test treats 3001 as the scanning stage and 3000 as idle, so 10 ms after resume a
		// scan is running.
		assertEquals(3001, activity.getCurrentStage());

		// Polling in 10 ms steps finds when the scan ends, so the following steps are measured
		// from that end. The stage is still idle at 5.5 s and scanning again by 6.5 s, which
		// brackets the six-second wait.
		while (activity.getCurrentStage() == 3001) {
			idle(10);
		}
		assertEquals(3000, activity.getCurrentStage());
		idle(5500);
		assertEquals(3000, activity.getCurrentStage());
		idle(1000);
		assertEquals(3001, activity.getCurrentStage());
	}

	@Test
	public void bottomMenuScanScansOrSaysWhyNot() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		AppScreen.tapBottomMenu(activity, R.id.menu_item_scan);
		assertEquals("Scanning", ShadowToast.getTextOfLatestToast());
		idle(10);
		assertEquals(3001, activity.getCurrentStage());

		// The 2000 ms wait lets the first tapped scan run its course before the switch turns the
		// feature off. After that, the scan item answers with a hint to turn the feature on.
		idle(2000);
		onOff(activity).performClick();
		idle(100);
		AppScreen.tapBottomMenu(activity, R.id.menu_item_scan);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To see devices, turn "));

		// With Wi-Fi off, a fresh activity is started. The scan item explains that Wi-Fi is off,
		// and the feature switch is disabled.
		AppScreen.wifi().setWifiEnabled(false);
		activity = AppScreen.start(TWO, true);
		AppScreen.tapBottomMenu(activity, R.id.menu_item_scan);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is disabled because Wi-Fi is off."));
		assertFalse(onOff(activity).isEnabled());
	}

	@Test
	public void collapsedListShowsThreeDisplaysAndTheMoreRowExpandsIt() {
		WfdUtilActivity activity = AppScreen.start("Paired A/02:00:00:00:00:01/ra;Paired B/02:00:00:00:00:02/ra;"
				+ "Away C/02:00:00:00:00:03/r;Away D/02:00:00:00:00:04/r;Away E/02:00:00:00:00:05/r;"
				+ "New F/02:00:00:00:00:06/a;New G/02:00:00:00:00:07/a;New H/02:00:00:00:00:08/a;"
				+ "New I/02:00:00:00:00:09/a", true);
		// Collapsed, the list keeps three displays: both paired available ones and one unpaired.
		// The rest fold into the more row: 9 - 3 = 6.
		assertEquals(Arrays.asList("Paired", "Paired A", "Paired B", "Available", "New F", "6 more"),
				rows(activity));
		// sig_lock is visible on an unpaired display and gone on a paired one, which shows
		// sig_view instead.
		assertEquals(View.VISIBLE, AppScreen.row(activity, "New F").findViewById(R.id.sig_lock).getVisibility());
		assertEquals(View.GONE, AppScreen.row(activity, "Paired A").findViewById(R.id.sig_lock).getVisibility());
		assertTrue(AppScreen.row(activity, "Paired A").findViewById(R.id.sig_view).isShown());

		// Expanding lists all nine under their headers, with the out-of-range remembered displays
		// after the in-range ones and no more row.
		AppScreen.tapRow(activity, "6 more");
		idle(100);
		assertEquals(Arrays.asList("Paired", "Paired A", "Paired B", "Away C", "Away D", "Away E",
				"Available", "New F", "New G", "New H", "New I"), rows(activity));
	}

	@Test
	public void listScreenAndItsScrollPositionStayAcrossAScan() {
		// Thirty unpaired displays numbered 10 to 39, each number reused as the address's last
		// byte. Collapsed, the list shows one of them plus a row for the other 29.
		StringBuilder sinks = new StringBuilder();
		for (int i = 10; i < 40; i++) {
			sinks.append("Display " + i + "/02:00:00:00:00:" + i + "/a;");
		}
		WfdUtilActivity activity = AppScreen.start(sinks.toString(), true);
		AppScreen.tapRow(activity, "29 more");
		idle(100);
		ListView list = AppScreen.list(activity);
		// setSelection(12) makes the thirteenth row first. After an 8000 ms idle that contains a
		// rescan, the same ListView must still be shown and still start at 12, so the rescan
		// neither swaps the list nor resets its scroll.
		list.setSelection(12);
		idle(8000);
		assertSame(list, AppScreen.list(activity));
		assertEquals(12, list.getFirstVisiblePosition());
	}

	@Test
	public void inRangeRowsAreEnabledAndOutOfRangeRowsDisabled() {
		// The second sink carries only the r flag, so it is remembered but out of range.
		WfdUtilActivity activity = AppScreen.start(AppScreen.PAIRED_1 + ";Old TV/02:11:22:33:44:03/r", true);
		View inRange = AppScreen.row(activity, "Living room TV");
		View away = AppScreen.row(activity, "Old TV");
		// Both the row and its title view are checked, because each has its own enabled state.
		assertTrue(inRange.isEnabled() && inRange.findViewById(R.id.title).isEnabled());
		assertFalse(away.isEnabled() || away.findViewById(R.id.title).isEnabled());
	}

	@Test
	public void tappingARowConnectsWithAMovingProgressBarAndCancelDisconnects() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		// frames at the clock's pace, so that the running animation does not move the clock itself
		ShadowChoreographer.setPaused(true);
		// Tapping an available row asks the service to connect. The service reports CONNECTING
		// with no idle, and the row shows its progress bar and cancel button.
		AppScreen.tapRow(activity, "Office");
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_CONNECTING, AppScreen.service().getActiveDisplayState());
		View row = AppScreen.row(activity, "Office");
		AnimateProgressBar bar = (AnimateProgressBar) row.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.cancel).getVisibility());

		// Child 1 of the bar is read as its growing fill. Its layout width is sampled at 100 ms
		// and at 400 ms, and it must grow yet stay below the bar's width, so the bar is moving but
		// not yet full.
		ImageView fill = (ImageView) bar.getChildAt(1);
		idle(100);
		int before = fill.getLayoutParams().width;
		idle(300);
		int after = fill.getLayoutParams().width;
		assertTrue(before + " then " + after, after > before && after < bar.getWidth());

		// Frames are unpaused before the cancel, so the rest of the test runs with normal frame
		// timing.
		ShadowChoreographer.setPaused(false);
		row.findViewById(R.id.cancel).performClick();
		idle(100);
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, AppScreen.service().getActiveDisplayState());
		// After the cancel, the service is no longer connected, and the row's progress bar is
		// INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, AppScreen.row(activity, "Office").findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void listBuiltWhileConnectedKnowsTheConnectedDisplaySoATapDisconnectsIt() {
		WfdUtilActivity first = AppScreen.start(TWO, true);
		AppScreen.tapRow(first, "Office");
		// 1500 ms is the wait the connected-screen test uses before it finds the device name
		// shown.
		idle(1500);
		AppScreen.tapBottomMenu(first, R.id.menu_item_scan);
		// a screen opened during the scan builds its list with the display already connected
		WfdUtilActivity second = Robolectric.buildActivity(WfdUtilActivity.class).setup().get();
		// The second screen lists Office under Paired. The tap disconnects with no idle, so that
		// row is handled as the connected display.
		assertEquals(Arrays.asList("Paired", "Living room TV", "Office"), rows(second));
		AppScreen.tapRow(second, "Office");
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, AppScreen.service().getActiveDisplayState());
	}

	@Test
	public void connectedScreenShowsTheDisplayAndItsButtonsWork() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		AppScreen.tapRow(activity, "Office");
		idle(1500);
		assertEquals("Office", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());

		activity.findViewById(R.id.btn_pause).performClick();
		assertEquals("Pause", ShadowToast.getTextOfLatestToast());

		// The index is reset so that each tap on device_image steps through
		// DebugUtil.mDebugStrings from entry 0 into the note text.
		DebugUtil.mDebugStringIndex = 0;
		TextView note = (TextView) activity.findViewById(R.id.detail_note_text);
		activity.findViewById(R.id.device_image).performClick();
		assertEquals(activity.getString(DebugUtil.mDebugStrings[0]), note.getText().toString());
		activity.findViewById(R.id.device_image).performClick();
		assertEquals(activity.getString(DebugUtil.mDebugStrings[1]), note.getText().toString());

		TextView details = (TextView) activity.findViewById(R.id.btn_detail_collapse);
		// The detail toggle and the separator both flip the same label between its collapse and
		// show texts.
		details.performClick();
		assertEquals(activity.getString(R.string.collapse_detail_info), details.getText().toString());
		activity.findViewById(R.id.detail_separator).performClick();
		assertEquals(activity.getString(R.string.show_detail_info), details.getText().toString());

		activity.findViewById(R.id.btn_disconnect).performClick();
		idle(100);
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, AppScreen.service().getActiveDisplayState());
		// After the disconnect, the screen is back on the list with Office remembered under
		// Paired.
		assertEquals(Arrays.asList("Paired", "Living room TV", "Office"), rows(activity));
	}

	@Test
	public void connectedScreenComesBackAfterARotation() {
		// build is used so that the controller can recreate the activity. The 2000 ms idle lets
		// the first scan finish before the tap.
		ActivityController<WfdUtilActivity> screen = AppScreen.build(TWO, true);
		idle(2000);
		AppScreen.tapRow(screen.get(), "Office");
		idle(1500);
		screen.recreate();
		// the new screen scans on resume, then shows the connection again
		idle(1500);
		assertEquals("Office", ((TextView) screen.get().findViewById(R.id.device_name)).getText().toString());
		screen.get().findViewById(R.id.btn_disconnect).performClick();
		idle(100);
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, AppScreen.service().getActiveDisplayState());
	}

	@Test
	public void wifiOffPanelTurnsWifiAndTheFeatureOn() {
		// Wi-Fi and the feature both start off, so the activity shows wifi_off_view and disables
		// the switch.
		AppScreen.wifi().setWifiEnabled(false);
		WfdUtilActivity activity = AppScreen.start(TWO, false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_off_view).getVisibility());
		assertFalse(onOff(activity).isEnabled());

		// Within 500 ms, the panel's switcher is expected to enable Wi-Fi, hide the panel, turn
		// the feature on and check the switch. The later 8000 ms lets a scan fill the list.
		activity.findViewById(R.id.wifi_switcher).performClick();
		idle(500);
		assertTrue(AppScreen.wifi().isWifiEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.wifi_off_view).getVisibility());
		assertEquals(1, AppScreen.feature());
		assertTrue(onOff(activity).isEnabled());
		assertTrue(onOff(activity).isChecked());
		idle(8000);
		assertEquals(Arrays.asList("Paired", "Living room TV", "Available", "Office"), rows(activity));
	}

	@Test
	public void settingsItemOpensTheCastSettings() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		AppScreen.tapBottomMenu(activity, R.id.menu_item_settings);
		// getNextStartedActivity gives the intent the settings item started, or null if it started
		// none, hence the null check before reading the action.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Settings.ACTION_CAST_SETTINGS, started.getAction());
	}

	@Test
	public void stageIsScanningWhileAConnectedDisplayIsScanning() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		// Sends the platform's status broadcast directly, with the scan state SCANNING and Office
		// built by hand as the CONNECTED display.
		WifiDisplay office = new WifiDisplay("02:11:22:33:44:02", "Office", null, true, true, true);
		Intent intent = new Intent("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED");
		intent.putExtra("android.hardware.display.extra.WIFI_DISPLAY_STATUS", new WifiDisplayStatus(
				WifiDisplayStatus.FEATURE_STATE_ON, WifiDisplayStatus.SCAN_STATE_SCANNING,
				WifiDisplayStatus.DISPLAY_STATE_CONNECTED, office, new WifiDisplay[] { office }, null));
		activity.sendBroadcast(intent);
		idle(10);
		// Even with a display connected, a running scan puts the stage at 3001 and keeps the list
		// view in place.
		assertEquals(3001, activity.getCurrentStage());
		assertNotEquals(null, activity.findViewById(R.id.device_info_list));
	}
}
