/*
 * Shows the registration agreement page fetched from the app server in a WebView with JavaScript
 * on. Links inside the page load in the same view, and both the submit button and the back area
 * just close the screen.
 */
package com.sylevo.client.jsl.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.api.AppServer;
import com.sylevo.client.jsl.base.BaseFinishActivityManager;
import com.shuai.android.common_lib.library_common.utils.StatusBarUtils;

public class RegisterProtocalActivity extends BaseFinishActivityManager {
    LinearLayout backLayout;
    TextView titleText;
    WebView webView;
    Button submitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_protocol);
        addActivity(this);
        initViews();
    }

    private void initViews() {
        StatusBarUtils.setStatusBarLightMode(RegisterProtocalActivity.this);
        webView = findViewById(R.id.webview);
        submitButton = findViewById(R.id.btn_submit);
        WebSettings webSettings = webView.getSettings();
        // The page path is resolved through AppServer, so the agreement text comes from the
        // server.
        webView.loadUrl(AppServer.getServerUrl("/article/detail/14_1"));
        webSettings.setJavaScriptEnabled(true);
        backLayout = findViewById(R.id.finish);

        titleText = findViewById(R.id.title);
        titleText.setText("注册协议");
        //设置webview加载页面
        webView.setWebChromeClient(new WebChromeClient());

        // Returning false lets this WebView load the clicked URL itself instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient(){  //必须添加WebViewClient，否则点击跳转的话会启动系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Agreeing only closes the screen; nothing is saved and RegisterActivity gets no result
        // back.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
