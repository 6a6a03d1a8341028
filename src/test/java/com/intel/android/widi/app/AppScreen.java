/*
 * Drives WfdUtilActivity in Robolectric tests the way a user would. build seeds
 * ShadowWifiDisplayService with a semicolon-separated sink list and writes the wifi_display_on
 * global setting before the activity is created, so both are in place for its first resume. start
 * also moves the main looper's clock forward. The row helpers read and tap the list's currently
 * attached child views by their title text. All state sits in the application's settings, the
 * shadow service and the main looper, so tests call these helpers in order on the main thread.
 */
package com.intel.android.widi.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.android.widi.stubs.ShadowWifiDisplayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts WfdUtilActivity with the Wi-Fi display stand-in and reads its list as a user sees it.
 */
public final class AppScreen {

	/**
	 * Each sink reads name/address/flags. The tests expect a sink flagged ra to be listed under
	 * Paired and enabled, and one flagged a alone to be listed under Available.
	 */
	public static final String PAIRED_1 = "Living room TV/02:11:22:33:44:01/ra";
	public static final String AVAILABLE_1 = "Office/02:11:22:33:44:02/a";
	/** The remembered display and the new one, both in range. */
	public static final String TWO = PAIRED_1 + ";" + AVAILABLE_1;

	private AppScreen() {
	}

	/** Starts the app with these sinks and the feature setting, and lets the first scan end. */
	public static WfdUtilActivity start(String sinks, boolean featureOn) {
		WfdUtilActivity activity = launch(sinks, featureOn);
		// Advancing twice ShadowWifiDisplayService.DELAY_MS lets the scan begun on resume run its
		// delayed steps, so callers can read the filled list at once.
		idle(2 * ShadowWifiDisplayService.DELAY_MS);
		return activity;
	}

	/** Starts the app with these sinks and the feature setting. */
	public static WfdUtilActivity launch(String sinks, boolean featureOn) {
		return build(sinks, featureOn).get();
	}

	/** Starts the app with these sinks and the feature setting; the controller can recreate it. */
	public static ActivityController<WfdUtilActivity> build(String sinks, boolean featureOn) {
		// The sinks and the setting are written before setup(), which runs create, start and
		// resume, so they are in place when the activity first reads them.
		ShadowWifiDisplayService.setSinks(sinks);
		setFeature(featureOn);
		return Robolectric.buildActivity(WfdUtilActivity.class).setup();
	}

	public static int feature() {
		// Reads the same global key that setFeature writes, and gives 0 when it was never set.
		return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"wifi_display_on", 0);
	}

	public static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** What the platform's service reports now. */
	public static WifiDisplayStatus service() {
		// Asks the platform DisplayManager rather than the screen, so tests can check the
		// service's scan and connection state apart from what the list shows.
		return ((DisplayManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DISPLAY_SERVICE)).getWifiDisplayStatus();
	}

	/** Taps the bottom menu's item for this menu id. */
	public static void tapBottomMenu(WfdUtilActivity activity, int itemId) {
		// The lookup is limited to bottom_menu_layout because the same menu ids also name items of
		// the options menu.
		activity.findViewById(R.id.bottom_menu_layout).findViewById(itemId).performClick();
	}

	/** Taps the shown row whose title reads this text. */
	public static void tapRow(WfdUtilActivity activity, String title) {
		tapRow(list(activity), title);
	}

	/** Taps the shown row of this list whose title reads this text. */
	public static void tapRow(ListView list, String title) {
		// The index is counted among attached children, so it equals the adapter position only
		// while the list is scrolled to its top. A title not shown gives -1.
		int position = rows(list).indexOf(title);
		list.performItemClick(row(list, title), position, list.getItemIdAtPosition(position));
	}

	public static void setFeature(boolean on) {
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"wifi_display_on", on ? 1 : 0);
	}

	public static void idle(long ms) {
		// idleFor advances the paused main looper's clock and runs every task due by then, so
		// posted delays such as scan timers fire in time order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static ListView list(WfdUtilActivity activity) {
		return (ListView) activity.findViewById(R.id.device_info_list);
	}

	/** The text each shown row reads: a header's or a display's title, or the "more" row. */
	public static List<String> rows(WfdUtilActivity activity) {
		return rows(list(activity));
	}

	/** The text each shown row of this list reads. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Only attached children count, so rows below the visible area are missing. The tests that
		// need long lists set tall screen qualifiers.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.title);
			// Header and display rows carry a title view. The collapsed list's extra row has only
			// item_more_summary, so that text is read instead.
			if (text == null) {
				text = (TextView) row.findViewById(R.id.item_more_summary);
			}
			rows.add(text.getText().toString());
		}
		return rows;
	}

	/** The shown row whose title reads this text. */
	public static View row(WfdUtilActivity activity, String title) {
		return row(list(activity), title);
	}

	/** The shown row of this list whose title reads this text. */
	public static View row(ListView list, String title) {
		// Returns null when no attached row reads the title, because getChildAt gives null for
		// index -1.
		return list.getChildAt(rows(list).indexOf(title));
	}
}
