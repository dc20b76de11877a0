/*
 * Robolectric test that opens the web screen on an article page and calls the page bridge's
 * webSend from a separate thread. It then picks a share target in the popup, checks the chooser
 * intent that is started, and feeds back a result whose toast it checks. The loop runs twice,
 * first a success through one target and then a cancel through another, so the panel must work
 * again after its first use.
 */
package com.sylevo.client.jsl.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.TestSupport;
import com.sylevo.client.jsl.web.BaseWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharesFromWebPageTwice() throws Exception {
        // Calling backend() also points server.url at the test server before the screen loads the
        // page.
        String page = TestSupport.backend().getUrl() + "/article/detail/14_1";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class).putExtra("url", page);
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class, start).setup().get();
        ViewGroup container = activity.findViewById(R.id.container);
        WebView web = null;
        // The WebView is searched for by type among the container's direct children; if there are
        // several, the last one found is used.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) web = (WebView) container.getChildAt(i);
        }
        // Returns the object registered under this name with addJavascriptInterface, which is the
        // one the page's script would call.
        Object bridge = shadowOf(web).getJavascriptInterface("slifeJsAgent");
        Method webSend = bridge.getClass().getMethod("webSend", String.class, String.class, String.class, String.class);
        webSend.setAccessible(true);

        int[] targets = {R.id.share_weixin, R.id.share_qq};
        // results[i] is delivered as the chooser's result; RESULT_OK must give the success toast
        // and RESULT_CANCELED the cancel toast.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        String[] toasts = {"分享成功", "分享取消"};
        for (int i = 0; i < 2; i++) {
            // 网页的 JS 调用在另一个线程
            Thread js = new Thread(() -> {
                try {
                    webSend.invoke(bridge, "课程标题", "简介", "https://learning.example/product/detail/7", "https://learning.example/7.png");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
            js.start();
            // The join makes sure onShow's runOnUiThread post is queued before the main looper is
            // idled to show the popup.
            js.join();
            ShadowLooper.idleMainLooper();
            // The popup is the newest window, so its root view is the last one and holds the share
            // buttons.
            List<android.view.View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            windows.get(windows.size() - 1).findViewById(targets[i]).performClick();

            // The share is expected to start a system chooser for result from the activity.
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("课程标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
            // Checked with contains, so extra text around the description and link is allowed.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("简介\nhttps://learning.example/product/detail/7"));
            // Delivering the chooser result drives the share callback that ends in a
            // ShareResultView toast.
            shadowOf(activity).receiveResult(chooser, results[i], null);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
