/*
 * Shows a single course page in its own AgentWeb view, opened by BaseWebActivity with "url" and
 * "cookie" extras; the cookie is synced before the page loads. Page scripts drive it through the
 * slifeJsAgent bridge: over(url) posts an EventBase carrying the relative path and its cookie,
 * then finishes, so BaseWebActivity.onEvent loads that page. Sharing works as in BaseWebActivity,
 * through the static Defaultcontent and the share panels.
 */
package com.sylevo.client.jsl.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.base.BaseFinishActivityManager;
import com.sylevo.client.jsl.share.Defaultcontent;
import com.sylevo.client.jsl.share.ShareCallback;
import com.sylevo.client.jsl.share.ShareManangerView;
import com.sylevo.client.jsl.share.ShareResultView;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程的详情页面
 **/
public class CourseDetailActivity extends BaseFinishActivityManager implements ShareCallback {
    private AgentWeb agentWeb;
    private ShareManangerView shareManager;
    private ShareResultView shareResultView;
    private String url = "";
    /**
     * Starts as the cookie from the intent; over(String) replaces it with the cookie for the new
     * URL.
     */
    private String cookie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursedetail);
        LinearLayout liner_parent = findViewById(R.id.liner_parent);

        // This local shadows the url field, so the field stays "" until over(String) sets it.
        String url = getIntent().getStringExtra("url");
        cookie = getIntent().getStringExtra("cookie");

        // With no URL no web view is built and agentWeb stays null, which is why onDestroy checks
        // it.
        if (!TextUtils.isEmpty(url)) {
            AgentWebConfig.syncCookie(url, cookie);
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent(liner_parent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()// 使用默认进度条
                    .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setMainFrameErrorView(R.layout.layout_web_error, -1)
                    .createAgentWeb()//创建AgentWeb
                    .ready()
                    .go(url);
            agentWeb.getJsInterfaceHolder()
                    .addJavaObject("slifeJsAgent", new CourseDetailActivity.CourseDetailJsBridge());
        }
        shareManager = new ShareManangerView(this, this, liner_parent, this);
        shareResultView = new ShareResultView(this, this);
    }

    class CourseDetailJsBridge {
        @JavascriptInterface
        public void over(String url) {
            CourseDetailActivity.this.url = url;
            CourseDetailActivity.this.cookie = CookieManager.getInstance().getCookie("https://courses.example" + CourseDetailActivity.this.url);
            // Delivered to BaseWebActivity.onEvent while a BaseWebActivity is registered; it is
            // registered from its onCreate until its onDestroy.
            EventBus.getDefault().post(new EventBase(CourseDetailActivity.this.url, CourseDetailActivity.this.cookie));
            finish();
        }

        @JavascriptInterface
        public void over() {
            // Closes the page without asking the main page to load anything.
            finish();
        }

        @JavascriptInterface
        public void webSend(String title, String content, String url, String imageUrl) {
            Log.e("获取分享数据", "title=" + title + ";content=" + content + ";url=" + url + ";imageUrl=" + imageUrl);
            Defaultcontent.title = title;
            Defaultcontent.text = content;
            Defaultcontent.url = url;
            Defaultcontent.title = title;
            Defaultcontent.imageurl = imageUrl;
            shareManager.onShow();
        }
        @JavascriptInterface
        public void isJsu() {
            agentWeb.getUrlLoader().loadUrl("javascript:currentapp(1)");
        }
    }
    //分享回调
    @Override
    public void callback(String platform, int result) {
        Log.e("share分享", "result--->" + result);
        shareResultView.onShow(result);
    }

    @Override
    protected void onPause() {
        if (!TextUtils.isEmpty(url)) {
            // The field is non-empty only after over(String), so the close that follows that call
            // runs without a transition animation.
            overridePendingTransition(0, 0);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (agentWeb != null) {
            // Guarded because agentWeb is null when the activity opened without a URL.
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }
}
