/*
 * Application class that holds one Handler bound to the main looper, which any thread can use to
 * post work to the UI thread.
 */
package com.sylevo.client.jsl.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class MyApplication extends Application {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 主线程的Handler
     */
    public static Handler getHandler() {
        return handler;
    }
}
