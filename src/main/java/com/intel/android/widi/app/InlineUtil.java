/*
 * Wraps android.util.Log so that every tag gets the "M2P-" prefix. The overloads that take a
 * boolean let each call site switch its message off, and they log only when enable is true.
 */
package com.intel.android.widi.app;

import android.util.Log;

public class InlineUtil {
    public static final String TAG = InlineUtil.class.getSimpleName();
    static public class Leg {
        private final static String mTAG = "M2P-";
        public static void i(String tag, String name) {
            Log.i(mTAG + tag, name);
        }
        public static void d(String tag, String name) {
            Log.d(mTAG + tag, name);
        }
        public static void i(boolean enable, String tag, String name) {
            if (enable) {
                Log.i(mTAG + tag, name);
            }
        }

        public static void d(boolean enable, String tag, String name) {
            if (enable) {
                Log.d(mTAG + tag, name);
            }
        }
    }
}
