/*
 * Covers three ways into the app beside the main list: the PIN pad, the media route chooser dialog
 * and command broadcasts sent to the application. PIN tests show the pad with showFrag(3011) and
 * press its digit, delete, exit and done buttons. Chooser tests find the dialog by its fragment
 * tag and work its list with AppScreen's helpers. Command tests broadcast the command action with
 * a numeric code and an optional device address, then read the outcome from the platform display
 * service.
 */
package com.intel.android.widi.app;

import static com.intel.android.widi.app.AppScreen.idle;
import static com.intel.android.widi.app.AppScreen.TWO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.display.WifiDisplayStatus;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.android.widi.app.control.PinEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.intel.android.widi.stubs.ShadowWifiDisplayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PinRouteCommandTest {

	/**
	 * Intent extras are matched as exact strings, so each key, including the repeated extra
	 * segment in EXTRA_COMMAND, must be sent exactly as written.
	 */
	private static final String COMMAND = "com.intel.android.widi.app.action.Command";
	private static final String EXTRA_COMMAND = "com.intel.android.widi.app.extra.extra.Command";
	private static final String EXTRA_ADDRESS = "com.intel.android.widi.app.extra.WfdDeviceAddress";
	/**
	 * Indexed by digit, so DIGITS[d] is the button that types d.
	 */
	private static final int[] DIGITS = { R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
			R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9 };

	private static DialogFragment chooser(WfdUtilActivity activity) {
		return (DialogFragment) activity.getFragmentManager()
				.findFragmentByTag("imrap:MediaRouteChooserDialogFragment");
	}

	/**
	 * Sends through the application rather than an activity, then idles 10 ms so that the
	 * broadcast is delivered on the main looper before the caller asserts.
	 */
	private static void command(int code, String address) {
		Intent intent = new Intent(COMMAND).putExtra(EXTRA_COMMAND, code);
		if (address != null) {
			intent.putExtra(EXTRA_ADDRESS, address);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle(10);
	}

	private static void tap(WfdUtilActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static WfdUtilActivity pinScreen() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		// The PIN tests then find enter_pin_dlg_pin, so 3011 brings up the PIN pad. The 100 ms
		// idle lets it show.
		activity.showFrag(3011);
		idle(100);
		return activity;
	}

	private static void openChooser(WfdUtilActivity activity) {
		// The route button sits in the action bar, so it is found from the decor view. The 2000 ms
		// idle lets the dialog show and its list fill.
		activity.getWindow().getDecorView().findViewById(R.id.media_route_button).performClick();
		idle(2000);
	}

	@Test
	public void pinScreenTakesEightDigitsAndDoneOpensTheRouteChooser() {
		WfdUtilActivity activity = pinScreen();
		PinEditText pin = (PinEditText) activity.findViewById(R.id.enter_pin_dlg_pin);
		View done = activity.findViewById(R.id.done);
		assertFalse(done.isEnabled());
		// Digits 1 to 8 fill the eight-slot field, and done is enabled only once the field is
		// full.
		for (int digit = 1; digit <= 8; digit++) {
			tap(activity, DIGITS[digit]);
		}
		assertEquals("12345678", pin.getText().toString());
		assertTrue(done.isEnabled());
		// A ninth digit replaces the last one instead of being added, so 12345678 becomes
		// 12345679.
		tap(activity, R.id.digit9);
		assertEquals("12345679", pin.getText().toString());
		// Deleting leaves seven digits, which disables done again.
		tap(activity, R.id.del);
		assertEquals("1234567", pin.getText().toString());
		assertFalse(done.isEnabled());

		// Exit only shows a toast and leaves the pad usable. One more digit makes eight again, so
		// done reports Connected and, after 100 ms, the chooser is showing.
		tap(activity, R.id.exit_pin);
		assertEquals("Exit Pin Entry", ShadowToast.getTextOfLatestToast());
		tap(activity, R.id.digit0);
		tap(activity, R.id.done);
		assertEquals("Connected", ShadowToast.getTextOfLatestToast());
		idle(100);
		assertTrue(chooser(activity).getDialog().isShowing());
	}

	@Test
	public void touchedPinFieldDrawsTheBoxAfterTheLastDigitAsTheNextSlot() {
		WfdUtilActivity activity = pinScreen();
		PinEditText pin = (PinEditText) activity.findViewById(R.id.enter_pin_dlg_pin);
		tap(activity, R.id.digit1);
		tap(activity, R.id.digit2);
		tap(activity, R.id.digit3);
		// A down and an up 10 ms apart at (5, 5) make a tap on the field. After it, the slot after
		// the last digit is drawn as the next one.
		pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));

		final List<Integer> boxes = new ArrayList<Integer>();
		// The canvas records each box's paint color and ignores text, so boxes holds the eight
		// slot colors in draw order.
		pin.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				boxes.add(paint.getColor());
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			}
		});
		int filled = 0xFF1F67A6, next = 0xFF33B5E5, empty = 0xFF000000;
		// Three typed digits give three filled boxes, then one marked as next, then four empty
		// ones.
		assertEquals(Arrays.asList(filled, filled, filled, next, empty, empty, empty, empty), boxes);
	}

	@Test
	public void pinDeleteOnAnEmptyFieldLeavesItEmpty() {
		WfdUtilActivity activity = pinScreen();
		// Delete on an empty field changes nothing, so the next digit becomes the only one.
		tap(activity, R.id.del);
		tap(activity, R.id.digit5);
		assertEquals("5", ((PinEditText) activity.findViewById(R.id.enter_pin_dlg_pin)).getText().toString());
	}

	@Test
	public void mediaRouteButtonAndDefaultActionOpenTheRouteChooser() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		openChooser(activity);
		assertTrue(chooser(activity).getDialog().isShowing());
		chooser(activity).dismiss();
		idle(100);

		// The route item's action provider returns true from its default action and opens the same
		// chooser as the button.
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_media_route);
		assertTrue(item.getActionProvider().onPerformDefaultAction());
		idle(100);
		assertTrue(chooser(activity).getDialog().isShowing());
	}

	@Test
	public void bottomMenuPlayToOpensTheRouteChooser() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		AppScreen.tapBottomMenu(activity, R.id.menu_item_media_route);
		idle(100);
		assertTrue(chooser(activity).getDialog().isShowing());
	}

	@Test
	public void routeChooserListsConnectsAndClosesOnDisconnectOrClose() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		openChooser(activity);
		Dialog dialog = chooser(activity).getDialog();
		ListView list = (ListView) dialog.findViewById(R.id.device_info_list);
		// The dialog reuses device_info_list and its row layout, so AppScreen's row helpers read
		// and tap it as well.
		assertEquals(Arrays.asList("Paired", "Living room TV", "Available", "Office"), AppScreen.rows(list));

		AppScreen.tapRow(list, "Office");
		idle(1500);
		assertEquals("Office", ((TextView) dialog.findViewById(R.id.device_name)).getText().toString());
		// Disconnecting from the dialog also dismisses it. Reopening it and pressing
		// exit_connection closes it with nothing connected.
		tap(dialog, R.id.btn_disconnect);
		idle(100);
		assertFalse(dialog.isShowing());
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, AppScreen.service().getActiveDisplayState());

		openChooser(activity);
		dialog = chooser(activity).getDialog();
		tap(dialog, R.id.exit_connection);
		idle(100);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void commandsFromOtherAppsConnectScanStopAndTurnOn() {
		// No activity is started here. Only the sinks are seeded, so the connect command has
		// Office to find.
		ShadowWifiDisplayService.setSinks(TWO);
		// The test expects 5006 to set the feature on, 5004 to start a scan and 5005 to stop it.
		command(5006, null);
		assertEquals(1, AppScreen.feature());
		idle(100);
		command(5004, null);
		assertEquals(WifiDisplayStatus.SCAN_STATE_SCANNING, AppScreen.service().getScanState());
		command(5005, null);
		assertEquals(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING, AppScreen.service().getScanState());
		command(5004, null);
		idle(2000);
		// 5003 with Office's address starts connecting to it, after a second scan has had 2000 ms
		// to report the display.
		command(5003, "02:11:22:33:44:02");
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_CONNECTING, AppScreen.service().getActiveDisplayState());
		assertEquals("Office", AppScreen.service().getActiveDisplay().getDeviceName());
	}

	@Test
	public void commandsWithoutAnAddressOrWithAnUnknownCodeDoNothing() {
		ShadowWifiDisplayService.setSinks(TWO);
		AppScreen.setFeature(true);
		// A connect code without an address, and an unknown code with one, must both leave the
		// service neither connected nor scanning.
		command(5003, null);
		command(5099, "02:11:22:33:44:02");
		assertEquals(WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, AppScreen.service().getActiveDisplayState());
		assertEquals(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING, AppScreen.service().getScanState());
	}
}
