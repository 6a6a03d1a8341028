/*
 * Holds a public static array of string resource IDs and a shared, mutable index into it that
 * starts at 0.
 */
package com.intel.android.widi.app;

public class DebugUtil {

	public static final String TAG = DebugUtil.class.getSimpleName();

	public static int[] mDebugStrings = { R.string.enter_pin_title,
			R.string.goto_settings, R.string.widi_ui_status, R.string.show_details,R.string.show_detail_info };
	public static int mDebugStringIndex = 0;

}
