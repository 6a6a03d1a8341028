/*
 * Stand-in, not the real thing: the Wi-Fi display sinks and the platform's Wi-Fi display
 * service are a device, so this plain Robolectric shadow of DisplayManagerGlobal plays them for
 * the app's code. It is registered in src/test/resources/robolectric.properties, so every
 * Robolectric run has it.
 *
 * The sinks come from the system property "widi.displays" or a test's own call to setSinks(),
 * written as "name/address/flags;name/address/flags" where flags hold 'r' for remembered and 'a'
 * for in range. The feature state follows Wi-Fi and the "wifi_display_on" setting; a scan lists
 * the remembered sinks and those in range a moment later; a connection goes to connecting, then
 * connected, and remembers the sink. Each change is broadcast as the platform does.
 */
package com.intel.android.widi.stubs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;

@Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
public class ShadowWifiDisplayService extends ShadowDisplayManagerGlobal {

    /** How long a scan or a connection takes, in ms of the main looper's clock. */
    public static final long DELAY_MS = 1000;

    static class Sink {
        String name;
        String address;
        boolean remembered;
        boolean inRange;
    }

    private static final List<Sink> sSinks = new ArrayList<Sink>();
    private static boolean sScanned;
    private static int sScanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;
    private static int sActiveState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
    private static Sink sActive;
    private static int sLastFeatureState = -1;
    private static Handler sHandler;
    private static Application sApplication;

    private static final Runnable sScanDone = new Runnable() {
        @Override
        public void run() {
            sScanned = true;
            sScanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;
            publish();
        }
    };

    private static final Runnable sConnected = new Runnable() {
        @Override
        public void run() {
            sActiveState = WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
            sActive.remembered = true;
            publish();
        }
    };

    /** Replaces the sinks, in the format of the "widi.displays" property. */
    public static void setSinks(String spec) {
        fresh();
        sSinks.clear();
        for (String entry : spec.split(";")) {
            String[] parts = entry.trim().split("/");
            if (parts.length >= 2) {
                Sink sink = new Sink();
                sink.name = parts[0].trim();
                sink.address = parts[1].trim();
                String flags = parts.length > 2 ? parts[2] : "a";
                sink.remembered = flags.contains("r");
                sink.inRange = flags.contains("a");
                sSinks.add(sink);
            }
        }
    }

    /** Starts from a service that has found nothing whenever a new application runs (a new test). */
    private static void fresh() {
        // The platform's service state outlives any one app. Here all state resets whenever
        // Robolectric hands out a new Application, which happens for each test.
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            sScanned = false;
            sScanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;
            sActiveState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
            sActive = null;
            sLastFeatureState = -1;
            sHandler = null;
            setSinks(System.getProperty("widi.displays", ""));
        }
    }

    @Implementation
    @Override
    protected WifiDisplayStatus getWifiDisplayStatus() {
        fresh();
        WifiDisplayStatus status = status();
        if (sLastFeatureState != -1 && sLastFeatureState != status.getFeatureState()) {
            // Wi-Fi came on or went off since the last look: tell the listeners, as the platform does
            handler().post(new Runnable() {
                @Override
                public void run() {
                    publish();
                }
            });
        }
        sLastFeatureState = status.getFeatureState();
        return status;
    }

    @Implementation
    protected void startWifiDisplayScan() {
        fresh();
        if (featureState() == WifiDisplayStatus.FEATURE_STATE_ON
                && sScanState == WifiDisplayStatus.SCAN_STATE_NOT_SCANNING) {
            sScanState = WifiDisplayStatus.SCAN_STATE_SCANNING;
            publish();
            handler().postDelayed(sScanDone, DELAY_MS);
        }
    }

    @Implementation
    protected void stopWifiDisplayScan() {
        fresh();
        if (sScanState == WifiDisplayStatus.SCAN_STATE_SCANNING) {
            handler().removeCallbacks(sScanDone);
            sScanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;
            publish();
        }
    }

    @Implementation
    protected void connectWifiDisplay(String address) {
        fresh();
        if (featureState() != WifiDisplayStatus.FEATURE_STATE_ON) {
            return;
        }
        for (Sink sink : sSinks) {
            if (sink.address.equals(address) && sink.inRange) {
                handler().removeCallbacks(sConnected);
                sActive = sink;
                sActiveState = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
                publish();
                handler().postDelayed(sConnected, DELAY_MS);
                return;
            }
        }
    }

    @Implementation
    protected void disconnectWifiDisplay() {
        handler().removeCallbacks(sConnected);
        sActive = null;
        sActiveState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
        publish();
    }

    private static Handler handler() {
        fresh();
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
            // the platform follows the setting and broadcasts the new feature state
            context().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("wifi_display_on"), false, new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange) {
                            publish();
                        }
                    });
        }
        return sHandler;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Never returns FEATURE_STATE_UNAVAILABLE, which the platform reports on a device without
     * Wi-Fi display support. Here only whether Wi-Fi is on and the wifi_display_on setting decide
     * the state.
     */
    private static int featureState() {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            return WifiDisplayStatus.FEATURE_STATE_DISABLED;
        }
        return Settings.Global.getInt(context().getContentResolver(), "wifi_display_on", 0) != 0
                ? WifiDisplayStatus.FEATURE_STATE_ON : WifiDisplayStatus.FEATURE_STATE_OFF;
    }

    private static WifiDisplay display(Sink sink) {
        return new WifiDisplay(sink.address, sink.name, null, sScanned && sink.inRange, true,
                sink.remembered);
    }

    private static WifiDisplayStatus status() {
        int feature = featureState();
        List<WifiDisplay> displays = new ArrayList<WifiDisplay>();
        if (feature == WifiDisplayStatus.FEATURE_STATE_ON) {
            for (Sink sink : sSinks) {
                if (sink.remembered || (sScanned && sink.inRange)) {
                    displays.add(display(sink));
                }
            }
        } else {
            // with the feature off the service forgets what it found; the next scan finds it again
            sScanned = false;
        }
        return new WifiDisplayStatus(feature, sScanState, sActiveState,
                sActive == null ? null : display(sActive),
                displays.toArray(new WifiDisplay[displays.size()]), null);
    }

    private static void publish() {
        handler();
        WifiDisplayStatus status = status();
        sLastFeatureState = status.getFeatureState();
        Intent intent = new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        intent.putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, status);
        context().sendBroadcast(intent);
    }
}
