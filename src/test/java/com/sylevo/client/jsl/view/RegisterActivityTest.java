/*
 * Robolectric tests that drive RegisterActivity through its views and check its toasts, the
 * activities it starts and the state of the local BackendServer returned by TestSupport.backend().
 * The static helpers type into and click views by id, and form fills every registration field with
 * a fixed e-mail. Server replies and the resend countdown are awaited. Client-side validation
 * toasts are asserted straight after the click. serverDown points the server.url property at a
 * port with no listener and calls TestSupport.backend() again in its finally block.
 */
package com.sylevo.client.jsl.view;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.shuai.android.common_lib.library_common.widget.XTipDialog;
import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void awaitToast(String text) {
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void form(Activity a, String name, String password, String password2, String phone, String code) {
        type(a, R.id.et_username, name);
        type(a, R.id.et_password, password);
        type(a, R.id.et_password2, password2);
        type(a, R.id.et_email, "user@mail.cn");
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_phonecode, code);
    }

    private RegisterActivity open() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void registerWithSmsCode() {
        BackendServer server = TestSupport.backend();
        RegisterActivity a = open();
        type(a, R.id.et_phone, "16612345678"); // a 16x number passes the format check
        click(a, R.id.et_sendphonecode);
        // The send toast is awaited rather than read at once, because it follows the server's
        // reply.
        awaitToast("验证码已发送");
        TextView send = a.findViewById(R.id.et_sendphonecode);
        // After a successful send, the button shows a countdown such as 59秒 and is disabled.
        TestSupport.await(() -> "59秒".equals(send.getText().toString()));
        assertFalse(send.isEnabled());

        // server.smsCode gives the code the server stored for this phone, which is the one it
        // printed on its console.
        form(a, "lilei", "abc123", "abc123", "16612345678", server.smsCode("16612345678"));
        click(a, R.id.btn_submit);
        // Success finishes the activity. AuthActivity must then be started with the new username.
        TestSupport.await(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", server.password("lilei"));
        Intent auth = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("lilei", auth.getStringExtra("username"));
    }

    @Test
    public void protocolPageLoadsAndCloses() throws Exception {
        BackendServer server = TestSupport.backend();
        RegisterActivity a = open();
        click(a, R.id.tv_protocol);
        Intent intent = shadowOf(a).getNextStartedActivity();
        RegisterProtocalActivity p = Robolectric.buildActivity(RegisterProtocalActivity.class, intent).setup().get();
        String url = server.getUrl() + "/article/detail/14_1";
        assertEquals(url, shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(new String(new URL(url).openStream().readAllBytes(), UTF_8).contains("用户注册协议"));
        click(p, R.id.btn_submit);
        assertTrue(p.isFinishing());
    }

    @Test
    public void formChecksAndBack() {
        RegisterActivity a = open();
        // Each row is {phone, expected toast}: empty, too short, and an 11-digit number starting
        // 12, which the format check rejects.
        String[][] phones = {{"", "请输入手机号"}, {"12345", "手机号格式不正确"}, {"12012345678", "手机号格式不正确"}};
        for (String[] c : phones) {
            type(a, R.id.et_phone, c[0]);
            click(a, R.id.et_sendphonecode);
            // Asserted without waiting, so each message must be shown by the click itself.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Each row is {username, repeated password, expected toast}, with password abc123 and an
        // empty code. An empty name is reported before the empty code, and so is a password
        // mismatch.
        String[][] forms = {{"", "abc123", "用户名不能为空！"}, {"lucy", "abc124", "两次密码不一致！"}, {"lucy", "abc123", "验证码不能为空！"}};
        for (String[] c : forms) {
            form(a, c[0], "abc123", c[1], "13812345670", "");
            click(a, R.id.btn_submit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press clears the username (lucy, from the last row) and keeps the screen
        // open. The second press finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("", ((EditText) a.findViewById(R.id.et_username)).getText().toString());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverRefusesWrongCode() {
        TestSupport.backend();
        RegisterActivity a = open();
        // No code was requested for this phone, so the server holds none and answers 000000 with
        // 验证码错误.
        form(a, "lucy", "abc123", "abc123", "13812345671", "000000");
        click(a, R.id.btn_submit);
        awaitToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void serverDown() throws Exception {
        int port;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        try {
            RegisterActivity a = open();
            type(a, R.id.et_phone, "13812345672");
            click(a, R.id.et_sendphonecode);
            // The click shows a loading XTipDialog at once. After the request fails, it must be
            // dismissed along with the 网络请求失败 toast.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof XTipDialog && loading.isShowing());
            TestSupport.await(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing());
        } finally {
            TestSupport.backend();
        }
    }
}
