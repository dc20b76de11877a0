package com.sylevo.client.jsl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Start example, run by the README's start command only: the host's part of starting the app. Starts the backend
 * stand-in, points the app at it, launches the launcher screen and prints the screen and URL that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0, System.getProperty("app.version", "1.0.0"));
        System.setProperty("server.url", server.getUrl());
        System.out.println("backend stand-in: " + server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(start, launch).setup().get();
        System.out.println("started: " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Robolectric.buildActivity(screen, next).setup();
        System.out.println("opened: " + screen.getSimpleName() + " url=" + next.getStringExtra("url"));
    }
}
