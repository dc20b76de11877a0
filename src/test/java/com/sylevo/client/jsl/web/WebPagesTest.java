/*
 * Robolectric tests for pages built on BaseWebActivity: link routing, title, error view, back
 * handling, the update offer, the hand-off from the course page and downloads, plus
 * VersionComparator's ordering. Home subclasses BaseWebActivity only to wrap its download adapter
 * and record what onResult receives, so a test can wait for a download to end. setUp fetches the
 * local backend before each test. The update test starts a second server that reports a newer
 * version and calls TestSupport.backend() again afterwards.
 */
package com.sylevo.client.jsl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.just.agentweb.download.AgentWebDownloader;
import com.just.agentweb.download.DownloadListenerAdapter;
import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.TestSupport;
import com.sylevo.client.jsl.utils.VersionComparator;
import com.sylevo.client.jsl.view.ForgetPasswordActivity;
import com.sylevo.client.jsl.view.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.zip.ZipFile;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private BackendServer server;

    /** The home page, recording what the download adapter's onResult gets. */
    public static class Home extends BaseWebActivity {
        String path;
        Throwable error;

        {
            // Subclass instance initialisers run after BaseWebActivity's constructor and field
            // initialisers, so the page's own adapter is already assigned here and can be captured
            // before being replaced.
            DownloadListenerAdapter app = mDownloadListenerAdapter;
            mDownloadListenerAdapter = new DownloadListenerAdapter() {
                @Override
                public boolean onStart(String u, String a, String c, String m, long l, AgentWebDownloader.Extra e) {
                    return app.onStart(u, a, c, m, l, e);
                }

                @Override
                public boolean onResult(String p, String u, Throwable t) {
                    // error is assigned before path because the tests wait for path to turn
                    // non-null and then read error.
                    error = t;
                    path = p;
                    // The result is not forwarded to the page's adapter; it is only recorded.
                    return false;
                }
            };
        }
    }

    @Before
    public void setUp() {
        server = TestSupport.backend();
    }

    private static Home home() {
        // ShadowWebView only records loadUrl, so the example host is never contacted. The url
        // extra is the page the activity opens.
        return Robolectric.buildActivity(Home.class, new Intent().putExtra("url", "https://learning.example/")).setup().get();
    }

    private static WebView web(Activity a, int parent) {
        // The page's WebView is the container's first child. On a load error, a second child holds
        // the error text.
        return (WebView) ((ViewGroup) a.findViewById(parent)).getChildAt(0);
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling the main looper runs what the button posted, such as dismissing the dialog or
        // starting an activity, before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homePageLinksTitleAndErrorView() {
        Home home = home();
        WebView web = web(home, R.id.container);
        ShadowWebView sw = shadowOf(web);
        assertEquals("https://learning.example/", sw.getLastLoadedUrl());
        WebViewClient client = sw.getWebViewClient();
        ShadowActivity sa = shadowOf(home);
        // Register and forgotten-password links are taken over (true) and open the native screens
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://learning.example/member/register"));
        assertEquals(RegisterActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://learning.example/password/forgot?type=MEMBER"));
        assertEquals(ForgetPasswordActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        String course = "https://learning.example/product/detail/7";
        // The cookie stored for the course URL is read at interception time and passed on as the
        // cookie extra beside the url.
        CookieManager.getInstance().setCookie(course, "sid=7");
        assertTrue(client.shouldOverrideUrlLoading(web, course));
        Intent intent = sa.getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(course, intent.getStringExtra("url"));
        assertEquals("sid=7", intent.getStringExtra("cookie"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://learning.example/news/1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/chat")); // another app: asks first
        // Nothing starts until the confirmation dialog's positive button is pressed. The scheme
        // URL is then sent as the intent's data.
        assertNull(sa.getNextStartedActivity());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("weixin://dl/chat", sa.getNextStartedActivity().getDataString());

        sw.getWebChromeClient().onReceivedTitle(web, "一二三四五六七八九十甲乙丙");
        // Titles longer than twelve characters are cut: this thirteen-character title keeps 一 to
        // 乙, followed by ...
        assertEquals("一二三四五六七八九十甲乙...", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        ((BaseWebActivity.BaseWebJsBridge) sw.getJavascriptInterface("slifeJsAgent")).isJsu();
        // Calling isJsu on the bridge registered as slifeJsAgent makes the page answer by loading
        // javascript:currentapp(1) in the WebView.
        assertEquals("javascript:currentapp(1)", sw.getLastLoadedUrl());

        // A load error shows the error TextView. Clicking it reloads the WebView once, and the
        // next onPageStarted hides the error and shows the WebView again.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://learning.example/");
        TextView error = (TextView) ((ViewGroup) home.findViewById(R.id.container)).getChildAt(1);
        assertEquals("页面加载失败", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(1, sw.getReloadInvocations());
        client.onPageStarted(web, "https://learning.example/", null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void backGoesBackThenAsksBeforeExit() {
        Home home = home();
        ShadowWebView sw = shadowOf(web(home, R.id.container));
        // With history available, the toolbar back icon steps back in the WebView instead of
        // leaving the page.
        sw.setCanGoBack(true);
        home.findViewById(R.id.iv_back).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        sw.setCanGoBack(false);
        // Without history, back asks for confirmation: negative closes the dialog and keeps the
        // page, positive finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // The icon shows the same dialog instance again, which is why the earlier reference can be
        // clicked.
        home.findViewById(R.id.iv_back).performClick();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerServerVersionOffersUpdate() {
        // Port 0 gives a free port. This server reports version 1.2.0 and its own
        // /download/app.apk as the update URL.
        BackendServer newer = BackendServer.start(0, "1.2.0");
        System.setProperty("server.url", newer.getUrl());
        AlertDialog dialog;
        try {
            Home home = home();
            TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
            assertEquals("发现新版本:V1.2.0", shadowOf(dialog).getMessage().toString());
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            // Confirming the update hands one request for the server's APK URL to the system
            // DownloadManager.
            DownloadManager dm = home.getSystemService(DownloadManager.class);
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertEquals(newer.getUrl() + "/download/app.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        } finally {
            newer.stop();
            TestSupport.backend();
        }
        home(); // the manifest's own version: no new dialog
        // Waits 1.5 s of wall time so that a late version reply would have had time to open a
        // prompt. The latest dialog must still be the update prompt from above.
        long until = System.currentTimeMillis() + 1500;
        TestSupport.await(() -> System.currentTimeMillis() > until);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void coursePageSendsHomeToPlayPage() {
        Home home = home();
        String url = "https://courses.example/product/detail/7";
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("url", url).putExtra("cookie", "sid=7; lang=zh")).setup().get();
        ShadowWebView sw = shadowOf(web(course, R.id.liner_parent));
        assertEquals(url, sw.getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("sid=7") && cookie.contains("lang=zh"));
        ((CourseDetailActivity.CourseDetailJsBridge) sw.getJavascriptInterface("slifeJsAgent")).over("/course/7/play");
        assertEquals("https://courses.example/course/7/play", shadowOf(web(home, R.id.container)).getLastLoadedUrl());
        assertTrue(course.isFinishing());
    }

    @Test
    public void downloadLinkSavesFile() throws Exception {
        Home home = home();
        String apk = "application/vnd.android.package-archive";
        shadowOf(web(home, R.id.container)).getDownloadListener()
                .onDownloadStart(server.getUrl() + "/download/app.apk", "test", null, apk, -1);
        assertEquals("正在后台为您下载...", ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> home.path != null);
        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertEquals(file.getAbsolutePath(), home.path);
        assertNull(home.error);
        // The server sends a zip with a version.txt entry, so opening the file as a zip checks
        // that the bytes arrived intact.
        try (ZipFile zip = new ZipFile(file)) {
            assertNotNull(zip.getEntry("version.txt"));
        }

        home.path = null;
        shadowOf(web(home, R.id.container)).getDownloadListener()
                .onDownloadStart(server.getUrl() + "/download/none.apk", "test", null, apk, -1);
        TestSupport.await(() -> home.path != null);
        assertNotNull(home.error); // 404: reported, nothing kept
        // A failed download still reports a path, but no file is kept there.
        assertFalse(new File(home.path).exists());
    }

    @Test
    public void versionComparison() {
        // Segments compare as numbers, so 10 beats 9. Missing trailing segments count as zero, so
        // 1.0 equals 1.0.0 and 1.0.1 beats 1.0. A non-numeric segment throws
        // NumberFormatException.
        assertTrue(VersionComparator.compare("1.0.10", "1.0.9") > 0);
        assertTrue(VersionComparator.compare("1.0.1", "1.0") > 0);
        assertTrue(VersionComparator.compare("1.0", "1.0.1") < 0);
        assertEquals(0, VersionComparator.compare("1.0", "1.0.0"));
        assertEquals(0, VersionComparator.compare("2.1.3", "2.1.3"));
        assertThrows(NumberFormatException.class, () -> VersionComparator.compare("1.0.beta", "1.0.0"));
    }
}
