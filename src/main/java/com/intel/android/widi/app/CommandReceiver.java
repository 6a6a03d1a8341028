/*
 * Lets another app control Wi-Fi display through a broadcast. Only the command action is handled.
 * An integer command extra picks one of four actions: connect to an address, start a scan, stop a
 * scan, or set the global "wifi_display_on" setting to 1. A missing extra reads as 0 and, like any
 * unknown code, reaches the default case and does nothing.
 */
package com.intel.android.widi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.provider.Settings;

public class CommandReceiver extends BroadcastReceiver {

	private static final String ACTION_EXTERNAL_APPLICATION_NEEDS_WFD_DISPLAY_ON_COMMAND = "com.intel.android.widi.app.action.Command";
	private static final String EXTRA_EXTRA_COMMAND = "com.intel.android.widi.app.extra.extra.Command";
	private static final String EXTRA_WFD_DEVICE_ADDRESS = "com.intel.android.widi.app.extra.WfdDeviceAddress";

	private static final int COMMAND_WFD_CONNECT = 5003;
	private static final int COMMAND_WFD_START_SCAN = 5004;
	private static final int COMMAND_WFD_STOP_SCAN = 5005;
	private static final int COMMAND_WFD_TURN_ON = 5006;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An intent with no action is ignored entirely.
		if (action != null) {
			DisplayManager displayManager = (DisplayManager) context
					.getSystemService(Context.DISPLAY_SERVICE);
			if (action
					.equals(ACTION_EXTERNAL_APPLICATION_NEEDS_WFD_DISPLAY_ON_COMMAND)) {
				int command = intent.getIntExtra(EXTRA_EXTRA_COMMAND, 0);
				switch (command) {
				case COMMAND_WFD_CONNECT:
					String address = intent
							.getStringExtra(EXTRA_WFD_DEVICE_ADDRESS);
					// A connect command with no address extra is dropped rather than passed to
					// connectWifiDisplay.
					if (null != address) {
						displayManager.connectWifiDisplay(address);
					}
					break;
				case COMMAND_WFD_START_SCAN:
					displayManager.startWifiDisplayScan();
					break;
				case COMMAND_WFD_STOP_SCAN:
					displayManager.stopWifiDisplayScan();
					break;
				case COMMAND_WFD_TURN_ON:
					// Writing a global setting can throw, for example a SecurityException without
					// the needed permission; the exception is only printed, so onReceive still
					// returns normally.
					try {
						Settings.Global.putInt(context.getContentResolver(),
								"wifi_display_on", 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}

			}
		}
	}

}
