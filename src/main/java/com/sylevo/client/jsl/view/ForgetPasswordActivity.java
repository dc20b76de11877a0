/*
 * Runs the first step of password recovery: the user enters an account name and a mobile number,
 * asks the server for an SMS code, then submits name, number and code for checking. sendSmsCode
 * and submitForgotPassword each post with OkGo and show a loading dialog while their request runs.
 * After a successful code request, the send-code text is disabled and a countdown starts. In it, a
 * Timer thread decrements secondsLeft once per second and a main-thread Handler redraws the label
 * and ends the countdown at zero. A successful submit opens ChangePasswordActivity with the
 * account name in the "name" extra, leaving this screen open behind it.
 */
package com.sylevo.client.jsl.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseFinishActivityManager implements View.OnClickListener {
    EditText usernameEdit, phoneEdit, phoneCodeEdit;
    XButton submitButton;
    LinearLayout backLayout;
    /**
     * Acts as the send-code button; it stays disabled while the countdown runs, so only one timer
     * is active at a time.
     */
    public TextView sendCodeText;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        addActivity(this);
        initViews();
    }

    // 定时器
    private Timer countDownTimer;
    private TimerTask countDownTask;
    /**
     * Seconds left before a new code may be requested; decremented on the timer thread, then read
     * and reset to 60 on the main thread once it reaches zero.
     */
    private int secondsLeft = 60;


    /**
     * 初始化控件
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        // 初始化状态栏
        StatusBarUtils.setStatusBarLightMode(this);
        // 找控件
        backLayout = findViewById(R.id.finish);
        titleView = findViewById(R.id.title);
        titleView.setText("忘记密码");
        submitButton = findViewById(R.id.btn_submit);
        usernameEdit = findViewById(R.id.et_username);
        phoneEdit = findViewById(R.id.et_phone1);
        phoneCodeEdit = findViewById(R.id.et_phonecode);
        sendCodeText = findViewById(R.id.et_sendphonecode);
        // 设置监听
        sendCodeText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.btn_submit:
                if (validateSubmitInputs()) {
                    submitForgotPassword();
                }

                break;
            case R.id.et_sendphonecode:
                // A code is requested only when the username is filled in and the phone number
                // passes isMobileNO.
                if (validatePhoneInputs()) {

                    sendSmsCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验用户字段不为空
     */
    private boolean validatePhoneInputs() {
        if (LangUtils.isStrNullOrEmpty(usernameEdit.getText().toString())) {
            XToast.showInfoShort(this, "用户名不能为空！");
            return false;
        }
        if (LangUtils.isStrNullOrEmpty(phoneEdit.getText().toString())) {
            XToast.showInfoShort(this, "手机号不能为空！");
            return false;
        }
        if (!isMobileNO(phoneEdit.getText().toString())) {
            XToast.showInfoShort(this, "手机号格式不对");
            return false;
        }
        return true;
    }

    /**
     * Used before submitting; unlike validatePhoneInputs, it requires the code field but does not
     * check the phone number's format.
     */
    private boolean validateSubmitInputs() {
        if (LangUtils.isStrNullOrEmpty(usernameEdit.getText().toString())) {
            XToast.showInfoShort(this, "用户名不能为空！");
            return false;
        }
        if (LangUtils.isStrNullOrEmpty(phoneEdit.getText().toString())) {
            XToast.showInfoShort(this, "手机号不能为空！");
            return false;
        }
        if (LangUtils.isStrNullOrEmpty(phoneCodeEdit.getText().toString())) {
            XToast.showInfoShort(this, "验证码不能为空！");
            return false;
        }
        return true;
    }

    /**
     * 提交找回密码
     */
    private void submitForgotPassword() {
        OkGo.<String>post(AppServer.getServerUrl("/mobile/api/forgotMember"))
                .tag("找回密码请求")
                .params("username", usernameEdit.getText().toString())
                .params("telphone", phoneEdit.getText().toString())
                .params("code", phoneCodeEdit.getText().toString())
                .execute(new StringCallback() {
                    // Set in onStart and dismissed in onFinish of this same request.
                    XTipDialog loadingDialog;

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // 显示loading弹框
                        loadingDialog = XTip.loading(ForgetPasswordActivity.this);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        ALog.d("找回密码数据返回" + body);
                        try {
                            JSONObject obj = new JSONObject(body);
                            // getString throws JSONException when "msg" is absent, so such a body
                            // goes to the catch block and shows the generic failure toast.
                            Log.e("TAG", obj.getString("msg"));
                            if (obj.has("code")) {
                                // getString converts a numeric value to its text, so both 1 and
                                // "1" count as success below.
                                String code = obj.getString("code");
                                Log.e("TAG", code);
                                if ("1".equals(code)) {
                                    if (obj.has("msg")) {
                                        XToast.showSuccessShort(ForgetPasswordActivity.this, obj.getString("msg"));
                                        // Carries the username as currently typed;
                                        // ChangePasswordActivity reads it back from "name", sends
                                        // it with the new password, and after a successful reset
                                        // closes this screen too.
                                        Intent intent = new Intent(ForgetPasswordActivity.this, ChangePasswordActivity.class);
                                        intent.putExtra("name", usernameEdit.getText().toString());
                                        startActivity(intent);

                                    }
                                } else {
                                    XToast.showInfoShort(ForgetPasswordActivity.this, obj.getString("msg"));

                                }


                            } else {
                                // Reached only when the response has no "code"; the server's
                                // message is shown, followed by the generic failure text.
                                if (obj.has("msg")) {
                                    XToast.showSuccessShort(ForgetPasswordActivity.this, obj.getString("msg"));
                                    XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");

                                }
                            }

                        } catch (Exception e) {
                            AppExceptionHandler.doHandle(e);
                            XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both success and error, so the dialog never stays up
                        // after the request ends.
                        XTip.dismiss(loadingDialog);

                    }
                });
    }

    /**
     * 验证手机号码是否合法
     */
    public static boolean isMobileNO(String mobiles) {

        // Rejects empty text and any length other than 11 before the regex runs.
        if (TextUtils.isEmpty(mobiles) || mobiles.length() != 11) return false;
        // A three-digit prefix from the listed ranges followed by exactly eight digits, 11 in all.
        // For example, "13812345678" matches via 13[0-9], while "14012345678" fails because 14 is
        // allowed only with 5, 7 or 9. Numbers starting 10, 11 or 12 also fail.
        String telRegex = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678])|(16[0-9])|(19[0-9]))\\d{8}$";

        return Pattern.matches(telRegex, mobiles);
    }

    /**
     * 短信验证
     */
    private void sendSmsCode() {
        // Sends the code field's current text as well, which validatePhoneInputs does not require
        // to be filled in.
        OkGo.<String>post(AppServer.getServerUrl("/mobile/api/sendforgetSms"))
                .tag("发送验证码请求")
                .params("username", usernameEdit.getText().toString())
                .params("telphone", phoneEdit.getText().toString())
                .params("code", phoneCodeEdit.getText().toString())
                .execute(new StringCallback() {
                    XTipDialog loadingDialog;

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // 显示loading弹框
                        loadingDialog = XTip.loading(ForgetPasswordActivity.this);

                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        ALog.d("忘记密码发送验证码数据返回" + body);
                        Log.e("TAG", body);
                        try {
                            JSONObject obj = new JSONObject(body);

                            if (obj.has("code")) {
                                String code = obj.getString("code");
                                if ("1".equals(code)) {
                                    if (obj.has("msg")) {
                                        XToast.showSuccessShort(ForgetPasswordActivity.this, obj.getString("msg"));
                                    }
                                    // Disabling before the countdown starts keeps a second tap
                                    // from starting another Timer while this one runs; the Handler
                                    // re-enables the text at zero.
                                    sendCodeText.setEnabled(false);
                                    CountDown();

                                } else {
                                    if (obj.has("msg")) {
                                        XToast.showSuccessShort(ForgetPasswordActivity.this, obj.getString("msg"));
                                    } else {
                                        XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");
                                    }
                                }
                            } else {
                                XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");
                            }
                        } catch (Exception e) {
                            AppExceptionHandler.doHandle(e);
                            XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");

                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        XToast.showSuccessShort(ForgetPasswordActivity.this, "网络请求失败");

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        XTip.dismiss(loadingDialog);

                    }
                });
    }

    /**
     * Built during activity construction on the main thread, so its messages are handled there and
     * handleMessage may update sendCodeText even though the Timer thread sends them.
     */
    private Handler countDownHandler = new Handler() {
        @SuppressLint({"SetTextI18n", "HandlerLeak"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first tick runs at once and shows "59秒"; tick n leaves secondsLeft at 60
                    // − n, so the 60th tick, about 59 seconds after the start, reaches zero. At
                    // that point it restores the label, resets the counter to 60 for the next send
                    // and stops both the timer and the task.
                    if (secondsLeft <= 0) {
                        sendCodeText.setText("重新发送验证码");
                        secondsLeft = 60;
                        sendCodeText.setEnabled(true);
                        countDownTimer.cancel();
                        countDownTask.cancel();
                    } else {
                        sendCodeText.setText(secondsLeft + "秒");
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 定时器
     */
    public void CountDown() {
        // A new Timer is made on each call because a java.util.Timer cannot schedule again once it
        // has been cancelled.
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only changes the counter and leaves
                // the view update to the Handler.
                secondsLeft--;
                countDownHandler.sendEmptyMessage(1);
            }
        };
        // Delay 0 and period 1000 ms: the first decrement happens immediately, then one per
        // second, each posted to the Handler as message 1.
        countDownTimer.schedule(countDownTask, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where no code was ever sent and no timer exists; cancelling stops
        // further ticks from posting to the Handler after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
