/*
 * Drives the account sign-up screen: it collects username, password twice, email, phone and SMS
 * code, checks them locally and posts them to the server. Tapping the send-code view validates the
 * phone number and posts to the SMS endpoint. When the server answers code "1", it disables that
 * view and starts a 60-second countdown, in which a Timer thread decrements secondsLeft and the
 * main-thread handler redraws the label. Submitting runs the field checks in order and, on a "1"
 * reply, opens AuthActivity with the username and closes this screen. The back key first wipes the
 * form and the "registInfo" preferences, and only a second press closes the screen.
 */
package com.sylevo.client.jsl.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.api.AppServer;
import com.sylevo.client.jsl.base.BaseFinishActivityManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.shuai.android.common_lib.library_common.exception.AppExceptionHandler;
import com.shuai.android.common_lib.library_common.utils.ALog;
import com.shuai.android.common_lib.library_common.utils.LangUtils;
import com.shuai.android.common_lib.library_common.utils.StatusBarUtils;
import com.shuai.android.common_lib.library_common.widget.XButton;
import com.shuai.android.common_lib.library_common.widget.XTip;
import com.shuai.android.common_lib.library_common.widget.XTipDialog;
import com.shuai.android.common_lib.library_common.widget.XToast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registered with the base manager in onCreate through addActivity, and set as the click listener
 * of all four clickable views in initViews.
 */
public class RegisterActivity extends BaseFinishActivityManager implements View.OnClickListener {

    LinearLayout backLayout;
    TextView titleText;
    TextView sendCodeText;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText phoneCodeInput;
    private XButton submitButton;
    private TextView protocolText;
    /**
     * Both are created anew in CountDown and stay null until the first successful code request;
     * the handler only touches them after CountDown has run, and onDestroy checks the timer for
     * null.
     */
    private Timer countDownTimer;
    private TimerTask countDownTask;
    /**
     * Seconds remaining in the resend countdown; it is written on the Timer thread and read on the
     * main thread, and the handler resets it to 60 when it reaches 0.
     */
    private int secondsLeft = 60;
    /**
     * Runs on the main thread and gets one message per Timer tick. secondsLeft is decremented on
     * the Timer thread before each message, so the first tick shows 59 seconds. When it reaches 0
     * (or a late message finds it below 0)
     * the button text is reset, the counter goes back to 60 and the button is enabled again.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 is the only message the countdown task sends.
            if (msg.what == 1) {
                if (secondsLeft <= 0) {
                    sendCodeText.setText("重新获取验证码");
                    secondsLeft = 60;
                    sendCodeText.setEnabled(true);
                    countDownTimer.cancel();
                    countDownTask.cancel();
                } else {
                    sendCodeText.setText(secondsLeft + "秒");
                }
            }
        }
    };
    /**
     * False until back() has wiped the form; onKeyDown reads it so the first back press clears the
     * fields and the second one closes the screen.
     */
    private boolean hasCleared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        addActivity(this);
        initViews();
        // Blocks typing a space in both password fields: when the inserted text is exactly one
        // space, the filter returns an empty string, which drops it, while null keeps the input
        // unchanged. Pasted text that has spaces among other characters is longer than one
        // character, so it passes.
        InputFilter[] filters = {new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";

                }
                return null;
            }
        }};
        passwordInput.setFilters(filters);
        confirmPasswordInput.setFilters(filters);
    }

    /**
     * Must run after setContentView, since every findViewById here looks up views of
     * activity_register.
     */
    private void initViews() {
        StatusBarUtils.setStatusBarLightMode(RegisterActivity.this);
        backLayout = findViewById(R.id.finish);
        titleText = findViewById(R.id.title);
        titleText.setText("注册");

        //第一步：找到控件
        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_password2);
        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_phone);
        phoneCodeInput = findViewById(R.id.et_phonecode);
        protocolText = findViewById(R.id.tv_protocol);
        submitButton = findViewById(R.id.btn_submit);
        sendCodeText = findViewById(R.id.et_sendphonecode);

        //第二步：设置点击事件
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the four views wired in initViews; a disabled view gets no clicks, so
        // send-code taps are ignored while the countdown runs.
        switch (v.getId()) {
            case R.id.btn_submit:
                if (checkRegisterInput()) {
                    // 发起注册请求
                    submitRegister();
                }
                break;
            case R.id.finish:
                finish();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, RegisterProtocalActivity.class);
                startActivity(intent);
                break;
            case R.id.et_sendphonecode:
                if (checkPhoneNumber()) {
                    requestSmsCode();
                }
                break;
        }
    }


    //发送短信验证码检测，发起网络请求
    private void requestSmsCode() {
        // The tag marks the request so OkGo can cancel it by tag; the username and any code typed
        // so far are sent along with the phone number as form fields.
        PostRequest<String> post = OkGo.<String>post(AppServer.getServerUrl("/mobile/api/sendRegisterSms")).tag("发送验证码请求");
        post.params("username", usernameInput.getText().toString());
        post.params("telphone", phoneInput.getText().toString());
        post.params("code", phoneCodeInput.getText().toString());
        post.execute(new StringCallback() {
            // Holds the dialog created in onStart so onFinish can dismiss it, since OkGo calls
            // onFinish after either onSuccess or onError.
            XTipDialog loadingDialog;

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // 显示加载中的对话框
                loadingDialog = XTip.loading(RegisterActivity.this);

            }

            @Override
            public void onSuccess(Response<String> response) {
                String jsonStr = response.body();

                ALog.d("注册请求数据返回" + jsonStr);
                Log.e("TAG", jsonStr);

                JSONObject jsonObject;
                try {
                    // A body that is not JSON throws here and lands in the catch, which shows the
                    // generic failure toast.
                    jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("code")) {
                        // getString turns a numeric value into text, so both {"code":1} and
                        // {"code":"1"} count as success; any other code shows the server's msg or
                        // the generic failure text.
                        if ("1".equals(jsonObject.getString("code"))) {
                            if (jsonObject.has("msg")) {
                                XToast.showSuccessShort(RegisterActivity.this, jsonObject.getString("msg"));
                            }
                            //发送验证码成功倒计时60秒后显示
                            sendCodeText.setEnabled(false);
                            CountDown();//显示倒计时，发送信息一分钟后可以再次发送验证码
                        } else {
                            //返回不为1则获取接口msg
                            if (jsonObject.has("msg")) {
                                XToast.showSuccessShort(RegisterActivity.this, jsonObject.getString("msg"));
                            } else {
                                //返回没有MSG则手动添加返回异常信息
                                XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
                            }
                        }
                    } else {
                        XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
                    }
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e);
                    XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 取消加载中的对话框
                XTip.dismiss(loadingDialog);
            }
        });
    }

    //注册检测
    private boolean checkRegisterInput() {
        //1.判断输入框是否为空
        if (LangUtils.isStrNullOrEmpty(usernameInput.getText().toString())) {
            // Checks run top to bottom and stop at the first failure, so the user sees one toast
            // naming one field; only emptiness and the password match are checked here, not
            // formats.
            XToast.showInfoShort(RegisterActivity.this, "用户名不能为空！");
            return false;
        } else if (LangUtils.isStrNullOrEmpty(passwordInput.getText().toString())) {
            XToast.showInfoShort(RegisterActivity.this, "密码不能为空！");
            return false;
        } else if (LangUtils.isStrNullOrEmpty(confirmPasswordInput.getText().toString())) {
            XToast.showInfoShort(RegisterActivity.this, "确认密码不能为空！");
            return false;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            //2. 检测密码
            XToast.showInfoShort(RegisterActivity.this, "两次密码不一致！");
            return false;
        } else if (LangUtils.isStrNullOrEmpty(emailInput.getText().toString())) {
            //3.邮箱
            XToast.showInfoShort(RegisterActivity.this, "邮箱不能为空！");
            return false;
        } else if (LangUtils.isStrNullOrEmpty(phoneInput.getText().toString())) {
            XToast.showInfoShort(RegisterActivity.this, "手机号不能为空！");
            return false;
        } else if (LangUtils.isStrNullOrEmpty(phoneCodeInput.getText().toString())) {
            XToast.showInfoShort(RegisterActivity.this, "验证码不能为空！");
            return false;

        } else {
            //所有均通过
            return true;
        }
    }

    //发送检测
    private boolean checkPhoneNumber() {
        // Returns true only for a non-empty number that passes isMobileNO; each failure shows its
        // own toast.
        if (LangUtils.isStrNullOrEmpty(phoneInput.getText().toString())) {
            XToast.showInfoShort(RegisterActivity.this, "请输入手机号");
            return false;
        } else {
            // The empty branch falls through to the final return true.
            if (isMobileNO(phoneInput.getText().toString())) {
            } else {
                XToast.showInfoShort(RegisterActivity.this, "手机号格式不正确");
                return false;
            }
        }
        return true;
    }

    // 验证手机号是否合法
    public static boolean isMobileNO(String mobiles) {
        // The length must be exactly 11 before the pattern runs. Example: 13812345678 is prefix 13
        // plus eight digits and matches; 12012345678 fails because 12 is not a listed prefix, and
        // 15412345678 fails because the 15 group leaves out 4.
        if (TextUtils.isEmpty(mobiles)) return false;
        if (mobiles.length() != 11) return false;
        Pattern p = Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678])|(16[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    //提交注册的网络请求
    private void submitRegister() {
        // Sends every field that checkRegisterInput verified, with the typed SMS code under the
        // key code.
        PostRequest<String> post = OkGo.<String>post(AppServer.getServerUrl("/mobile/api/registerMember")).tag("注册请求");
        post.params("username", usernameInput.getText().toString());
        post.params("password", passwordInput.getText().toString());
        post.params("confirmpassword", confirmPasswordInput.getText().toString());
        post.params("email", emailInput.getText().toString());
        post.params("code", "");
        post.params("telphone", phoneInput.getText().toString());
        post.params("code", phoneCodeInput.getText().toString());

        post.execute(new StringCallback() {
            XTipDialog loadingDialog;

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // 显示加载中的对话框
                loadingDialog = XTip.loading(RegisterActivity.this);

            }

            @Override
            public void onSuccess(Response<String> response) {
                String jsonStr = response.body();

                ALog.d("注册请求数据返回" + jsonStr);
                Log.e("TAG", jsonStr);

                JSONObject jsonObject;
                try {
                    // Uses the same code/msg reply format as the SMS request: a "1" code means
                    // success, and a missing code or a parse error shows the generic failure
                    // toast.
                    jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("code")) {
                        if ("1".equals(jsonObject.getString("code"))) {
                            if (jsonObject.has("msg")) {
                                XToast.showSuccessShort(RegisterActivity.this, jsonObject.getString("msg"));
                            }
                            //注册成功退出界面
                            startActivity(new Intent(RegisterActivity.this, AuthActivity.class).putExtra("username", usernameInput.getText().toString()));
                            finish();
                        } else {
                            //返回不为1则获取接口msg
                            if (jsonObject.has("msg")) {
                                XToast.showSuccessShort(RegisterActivity.this, jsonObject.getString("msg"));
                            } else {
                                //返回没有MSG则手动添加返回异常信息
                                XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
                            }
                        }
                    } else {
                        XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
                    }
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e);
                    XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                XToast.showSuccessShort(RegisterActivity.this, "网络请求失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 取消加载中的对话框
                XTip.dismiss(loadingDialog);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent successfully; cancel stops the Timer thread, so it no
        // longer posts ticks to the handler once the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    //验证码倒计时显示
    public void CountDown() {
        // With delay 0 and period 1000 the task runs at once and then every second: tick 1 takes
        // secondsLeft from 60 to 59, tick 59 leaves 1, and on tick 60 it reaches 0 and the handler
        // resets it.
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                countDownHandler.sendEmptyMessage(1);
            }
        };
        countDownTimer.schedule(countDownTask, 0, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key by returning true stops the default handling from closing the
        // screen on the first press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasCleared) {
                finish();
            } else {
                back();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties the whole "registInfo" preferences file with a synchronous commit and clears five
     * inputs; the SMS code field keeps its text.
     */
    public void back() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "registInfo", MODE_PRIVATE);
        //清除信息
        sharedPreferences.edit().clear().commit();
        usernameInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        emailInput.setText("");
        phoneInput.setText("");
        hasCleared = true;
    }

}
