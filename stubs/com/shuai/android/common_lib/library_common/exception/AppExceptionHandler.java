// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.exception;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppExceptionHandler {
    private static final String TAG = "AppExceptionHandler";

    public static void doHandle(Throwable e) {
        doHandle(e, "");
    }

    public static void doHandle(Throwable e, String message) {
        Log.e(TAG, message + "\n" + getExceptionMessage(e));
    }

    public static String getExceptionMessage(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
