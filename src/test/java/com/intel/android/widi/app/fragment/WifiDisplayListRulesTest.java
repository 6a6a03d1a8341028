/*
 * Tests WifiDisplayListAdapter's rules without an activity. It checks how
 * MiscItem.calculateExpansion splits the shown slots among paired available, paired unavailable
 * and unpaired available displays, and where update places a display that is both paired and
 * available. It also checks how a list item's id is derived from its address. One adapter, built
 * from the application context, is shared by the tests of each instance.
 */
package com.intel.android.widi.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiDisplayListRulesTest {

	private final WifiDisplayListAdapter mAdapter = WifiDisplayListAdapter.newInstance(
			RuntimeEnvironment.getApplication(), null);

	private static void assertShown(WifiDisplayListAdapter.MiscItem more, int pairedAvailable,
			int pairedUnavailable, int unpairedAvailable, int hidden, boolean moreVisible) {
		assertEquals(pairedAvailable, more.mPairedAvailable);
		assertEquals(pairedUnavailable, more.mPairedUnavailable);
		assertEquals(unpairedAvailable, more.mUnpairedAvailable);
		assertEquals(hidden, more.mHiddenItemsCount);
		assertEquals(moreVisible, more.isVisible());
	}

	@Test
	public void collapsedListKeepsThreeRowsAndExpandedShowsAll() {
		WifiDisplayListAdapter.MiscItem more = mAdapter.new MiscItem(5, null);

		// more than three available: one unpaired, the rest paired available first
		more.calculateExpansion(2, 3, 4);
		// 2 paired available, 3 paired unavailable and 4 unpaired give 2 + 0 + 1 = 3 shown, and 9
		// - 3 = 6 hidden.
		assertShown(more, 2, 0, 1, 6, true);
		// three or fewer available: free slots go to paired unavailable displays
		more.calculateExpansion(1, 4, 1);
		// 1 + 4 + 1 = 6 displays. The two available ones leave one free slot for a paired
		// unavailable display, so 6 - 3 = 3 are hidden.
		assertShown(more, 1, 1, 1, 3, true);
		// nothing hidden, no "more" row
		more.calculateExpansion(1, 0, 1);
		// 1 + 0 + 1 = 2 displays fit within the three slots, so 0 are hidden.
		assertShown(more, 1, 0, 1, 0, false);

		// Expanded, every count passes through unchanged and nothing is hidden, whatever the
		// totals.
		more.mExpanded = true;
		more.calculateExpansion(2, 3, 4);
		assertShown(more, 2, 3, 4, 0, false);
	}

	@Test
	public void aDisplayBothRememberedAndAvailableIsListedOnlyUnderPaired() {
		WifiDisplay both = new WifiDisplay("02:00:00:00:00:01", "Both", null, true, true, true);
		mAdapter.update(new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON,
				WifiDisplayStatus.SCAN_STATE_NOT_SCANNING, WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED,
				null, new WifiDisplay[] { both }, null));

		// Two items, the Paired header then the display, with no Available header and no second
		// entry.
		assertEquals(2, mAdapter.getCount());
		assertEquals(mAdapter.mItemCategoryPaired, mAdapter.getItem(0));
		WifiDisplayListItem item = (WifiDisplayListItem) mAdapter.getItem(1);
		assertTrue(item.mPaired);
		assertTrue(item.mAvailable);
	}

	@Test
	public void itemIdIsTheAddressReadAsHexWithEitherSeparator() {
		// ID_START_MAC plus the address's twelve hex digits read as one number. Separator style
		// and letter case leave it unchanged.
		long expected = WifiDisplayListAdapter.ID_START_MAC + 0x001122aabbccL;
		WifiDisplay colons = new WifiDisplay("00:11:22:aa:bb:cc", "A", null, true, true, false);
		WifiDisplay dashes = new WifiDisplay("00-11-22-AA-BB-CC", "B", null, true, true, false);

		assertEquals(expected, new WifiDisplayListItem(colons, null).getId());
		assertEquals(expected, new WifiDisplayListItem(dashes, null).getId());
	}
}
