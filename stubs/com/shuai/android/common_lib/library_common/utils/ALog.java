// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.utils;

import android.util.Log;

public class ALog {
    private static final String TAG = "ALog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
