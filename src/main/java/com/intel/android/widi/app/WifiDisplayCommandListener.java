/*
 * Callbacks for connecting to or disconnecting from a chosen Wi-Fi display.
 */
package com.intel.android.widi.app;

import android.hardware.display.WifiDisplay;

public interface WifiDisplayCommandListener {

    void select(WifiDisplay wfd);

    void unselect(WifiDisplay wfd);

}
