/*
 * Tests the forgotten-password flow against BackendServer. A member is registered by posting forms
 * straight to the server's mobile API. ForgetPasswordActivity checks the name, phone and SMS code
 * with the server and opens ChangePasswordActivity, which stores the new password and leaves both
 * screens finishing. Other tests cover the server's refusals and the checks on a new password.
 */
package com.sylevo.client.jsl.view;

import static com.sylevo.client.jsl.view.RegisterActivityTest.awaitToast;
import static com.sylevo.client.jsl.view.RegisterActivityTest.click;
import static com.sylevo.client.jsl.view.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /** A member registered straight at the server. */
    private static BackendServer member(String name, String phone) throws Exception {
        BackendServer server = TestSupport.backend();
        // The SMS is requested first so that server.smsCode(phone) holds the code that
        // registerMember then requires.
        post(server, "sendRegisterSms", "telphone=" + phone);
        post(server, "registerMember", "username=" + name + "&password=old123&confirmpassword=old123&email=a@b.cn&telphone="
                + phone + "&code=" + server.smsCode(phone));
        return server;
    }

    private static void post(BackendServer server, String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/mobile/api/" + api).openConnection();
        // With output enabled, writing the form makes HttpURLConnection send a POST; the reply
        // must contain code "1" for success.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"code\":\"1\""));
    }

    private static ForgetPasswordActivity forget(String name, String phone) {
        ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // type, click and awaitToast are the helpers from RegisterActivityTest.
        type(f, R.id.et_username, name);
        type(f, R.id.et_phone1, phone);
        return f;
    }

    @Test
    public void forgotThenChange() throws Exception {
        BackendServer server = member("hanmei", "13712345678");
        ForgetPasswordActivity f = forget("hanmei", "13712345678");
        click(f, R.id.et_sendphonecode);
        // The code is only sent after the server accepts the name and phone pair.
        awaitToast("验证码已发送");
        type(f, R.id.et_phonecode, server.smsCode("13712345678"));
        click(f, R.id.btn_submit);
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity hands each started intent out only once.
        Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(f).getNextStartedActivity()) != null);
        assertEquals(ChangePasswordActivity.class.getName(), next[0].getComponent().getClassName());
        // The username travels in the extra named "name".
        assertEquals("hanmei", next[0].getStringExtra("name"));

        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class, next[0]).setup().get();
        type(c, R.id.et_password, "new456");
        type(c, R.id.et_newpassword2, "new456");
        click(c, R.id.btn_submit);
        TestSupport.await(c::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server-side password must now be the new one.
        assertEquals("new456", server.password("hanmei"));
        // The change also finishes the ForgetPasswordActivity left underneath.
        assertTrue(f.isFinishing());
    }

    @Test
    public void serverRefusesUnknownMemberAndWrongCode() throws Exception {
        member("meimei", "13712345679");
        ForgetPasswordActivity f = forget("meimei", "19912345670"); // a 19x number passes the format check
        click(f, R.id.et_sendphonecode);
        // The server rejects the code request when the phone does not belong to that user.
        awaitToast("用户名或手机号不存在");
        // A fresh screen with the right phone but a made-up code that was never requested; the
        // server answers 验证码错误.
        f = forget("meimei", "13712345679");
        type(f, R.id.et_phonecode, "000000");
        click(f, R.id.btn_submit);
        awaitToast("验证码错误");
        // After a refusal, no next screen is started and the form stays open.
        assertNull(shadowOf(f).getNextStartedActivity());
        assertFalse(f.isFinishing());
    }

    @Test
    public void passwordRules() {
        // The name extra refers to no registered member; each toast below is checked right after
        // the click without waiting.
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("name", "nobody")).setup().get();
        String[][] cases = {{"", "", "新密码不能为空！"}, {"abc123", "", "确认密码不能为空！"}, {"abc123", "abc124", "两次密码不一致！"},
                {"abc12", "abc12", "密码长度不符合要求"}, {"abc1234567890", "abc1234567890", "密码长度不符合要求"}};
        for (String[] p : cases) {
            type(c, R.id.et_password, p[0]);
            type(c, R.id.et_newpassword2, p[1]);
            click(c, R.id.btn_submit);
            assertEquals(p[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected cases closes the screen.
        assertFalse(c.isFinishing());
    }
}
