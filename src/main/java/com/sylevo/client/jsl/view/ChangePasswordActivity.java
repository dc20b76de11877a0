/*
 * Lets the user set a new password for the account name passed in the starting Intent's "name"
 * extra. Both password fields get input filters that keep typed spaces out. The submit button runs
 * validateInput and, only if it passes, submitResetPassword posts the values with OkGo. The
 * request callback shows a loading dialog from onStart to onFinish. When the response code is "1",
 * it closes this screen together with the forgot-password and register screens.
 */
package com.sylevo.client.jsl.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.shuai.android.common_lib.library_common.widget.XTip;
import com.shuai.android.common_lib.library_common.widget.XTipDialog;
import com.shuai.android.common_lib.library_common.widget.XToast;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseFinishActivityManager implements View.OnClickListener {
    /**
     * Bound in initViews; the filters set up in onCreate and validateInput both read these, so
     * initViews must run first.
     */
    EditText passwordEdit, confirmPasswordEdit;
    LinearLayout backLayout;
    TextView titleView;
    /**
     * Account name read from the "name" extra in onCreate and sent as the username parameter; null
     * when the Intent has no such extra.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        addActivity(this);
        username = getIntent().getStringExtra("name");
        initViews();

        // Must come after initViews, because the filter is attached to confirmPasswordEdit, which
        // is still null before findViewById has run.
        initConfirmPasswordFilter();

        // Drops inserted text only when it is exactly one space; a pasted "a b" is not equal to "
        // " and goes through unchanged, so spaces can still reach this field by pasting.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //返回空字符串，表示不接受输入的字符
                if (source.equals(" ")) {
                    return "";
                }
                //返回null表示接受输入的字符
                return null;
            }
        };
        //如果存在多个，可以是数组，如下
        InputFilter[] filters = new InputFilter[]{filter};
        //设置筛选为筛选器中的条件
        passwordEdit.setFilters(filters);

    }

    /**
     * 清空二次设置密码的所有空格
     */
    private void initConfirmPasswordFilter() {

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Replaces any inserted text with a copy that has every space removed, e.g.
                // pasting " ab c " yields "abc"; unlike the filter on passwordEdit, this also
                // strips spaces inside multi-character input.
                return source.toString().trim().replaceAll(" ", "");
            }
        };
        //如果存在多个，可以是数组，如下
        InputFilter[] filters = new InputFilter[]{filter};
        //设置筛选为筛选器中的条件
        confirmPasswordEdit.setFilters(filters);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 初始化状态栏
        StatusBarUtils.setStatusBarLightMode(this);
        // 找控件
        backLayout = findViewById(R.id.finish);
        titleView = findViewById(R.id.title);
        titleView.setText("修改密码");
        passwordEdit = findViewById(R.id.et_password);
        confirmPasswordEdit = findViewById(R.id.et_newpassword2);
        Button submitBtn = findViewById(R.id.btn_submit);



        // 设置监听
        backLayout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            // Nothing is sent unless every check in validateInput passes; each failed check shows
            // its own toast and stops there.
            case R.id.btn_submit:
                // 校验不为空
                if (validateInput()) {
                    // 提交重置密码
                    submitResetPassword();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验用户字段不为空
     */
    private boolean validateInput() {
        // 校验新密码输入不为空
        if (LangUtils.isStrNullOrEmpty(passwordEdit.getText().toString())) {
            XToast.showInfoShort(this, "新密码不能为空！");
            return false;
        }
        // 校验确认新密码输入不为空
        if (LangUtils.isStrNullOrEmpty(confirmPasswordEdit.getText().toString())) {
            XToast.showInfoShort(this, "确认密码不能为空！");
            return false;
        }
        // 校验两次密码输入是否一致
        if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            XToast.showInfoShort(this, "两次密码不一致！");
            return false;
        }
        // 校验密码长度
        if (passwordEdit.length() < 6 || passwordEdit.length() > 12) {
            XToast.showInfoShort(this, "密码长度不符合要求");
            return false;
        }
        return true;
    }

    /**
     * 提交重置密码
     */
    private void submitResetPassword() {
        OkGo.<String>post(AppServer.getServerUrl("/mobile/api/resetPwd"))
                .tag("修改密码请求")
                .params("username", username)
                .params("password", passwordEdit.getText().toString())
                .params("confirmpassword", confirmPasswordEdit.getText().toString())
                .execute(new StringCallback() {
                    // Shared by onStart and onFinish of this one request, so the dialog opened at
                    // the start is the same one dismissed at the end.
                    XTipDialog loadingDialog;

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // 显示loading弹框
                        loadingDialog = XTip.loading(ChangePasswordActivity.this);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        ALog.d("修改密码数据返回" + body);
                        try {
                            JSONObject obj = new JSONObject(body);
                            // getString throws JSONException when "msg" is absent, so such a body
                            // ends in the catch block below with the generic failure toast.
                            Log.e("TAG", obj.getString("msg"));
                            if (obj.has("code")) {
                                // getString converts a numeric value to its text, so both 1 and
                                // "1" in the response satisfy the check below.
                                String code = obj.getString("code");
                                Log.e("TAG", code);

                                if ("1".equals(code)) {
                                    if (obj.has("msg")) {
                                        XToast.showSuccessShort(ChangePasswordActivity.this, obj.getString("msg"));
                                        // A successful reset closes the whole recovery flow: the
                                        // forgot-password screen that started this one, this
                                        // screen itself, and the register screen, each through the
                                        // base class's finishActivity.
                                        finishActivity(ForgetPasswordActivity.class);
                                        finishActivity(ChangePasswordActivity.this);
                                        finishActivity(RegisterActivity.class);

                                    }
                                } else {
                                    XToast.showInfoShort(ChangePasswordActivity.this, obj.getString("msg"));
                                }


                            } else {
                                XToast.showSuccessShort(ChangePasswordActivity.this, "网络请求失败");
                                XToast.showSuccessShort(ChangePasswordActivity.this, obj.getString("msg"));

                            }

                        } catch (Exception e) {
                            // Any parse or field error, including a body that is not JSON at all,
                            // is passed to the shared handler and shown as a generic failure.
                            AppExceptionHandler.doHandle(e);
                            XToast.showSuccessShort(ChangePasswordActivity.this, "网络请求失败");

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        XToast.showSuccessShort(ChangePasswordActivity.this, "网络请求失败");

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both the success and the error path, so the loading
                        // dialog is dismissed either way.
                        XTip.dismiss(loadingDialog);

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also passes this instance to finishActivity whenever the screen is destroyed, including
        // when it is closed with the back layout.
        finishActivity(ChangePasswordActivity.this);
    }


}
