package com.sylevo.client.jsl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sylevo.client.jsl.web.BaseWebActivity;
import com.sylevo.client.jsl.web.CourseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the intent the way the system would, lets the 3 s splash pass and returns the screen it opened. */
    private Intent opened(Intent intent) {
        // The intent is first resolved through the package manager, so the test fails if the
        // manifest no longer routes it to the splash.
        assertEquals(AppStartActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        // At 2900 ms nothing may have started yet; the further 100 ms reaches 3 s, by which point
        // the next screen must have started.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeAndLinkOpensCourse() {
        Intent home = opened(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(BaseWebActivity.class.getName(), home.getComponent().getClassName());
        // Expects the fixed SERVER_URL base with no path for the home page.
        assertEquals("https://learning.example", home.getStringExtra("url"));

        Intent course = opened(new Intent(Intent.ACTION_VIEW, Uri.parse("jsl://open?address=course/7")));
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        // The address query value course/7 is appended after a slash to the base URL.
        assertEquals("https://learning.example/course/7", course.getStringExtra("url"));

        Intent empty = opened(new Intent(Intent.ACTION_VIEW, Uri.parse("jsl://open?address=")));
        // An empty address falls back to the home screen instead of opening a course.
        assertEquals(BaseWebActivity.class.getName(), empty.getComponent().getClassName());
    }
}
