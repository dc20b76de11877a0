/*
 * Hosts the app's main web page in an AgentWeb view, loading the URL from the "url" intent extra
 * and sending some in-page links to native screens. Link clicks go through webViewClient, which
 * opens the forgot-password, register or course-detail activity instead of navigating.
 * CourseDetailActivity can later post an EventBase through EventBus, and onEvent loads that page
 * here with its cookie. Page JavaScript reaches native code through the slifeJsAgent bridge, which
 * fills the shared Defaultcontent and opens the share panel. At start-up the activity also asks
 * the server for the newest app version and, when it is newer, hands an update prompt to
 * VersionFacade, whose permission results are forwarded back to it.
 */
package com.sylevo.client.jsl.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.api.AppServer;
import com.sylevo.client.jsl.base.BaseFinishActivityManager;
import com.sylevo.client.jsl.share.Defaultcontent;
import com.sylevo.client.jsl.share.ShareCallback;
import com.sylevo.client.jsl.share.ShareManangerView;
import com.sylevo.client.jsl.share.ShareResultView;
import com.sylevo.client.jsl.utils.VersionComparator;
import com.sylevo.client.jsl.view.ForgetPasswordActivity;
import com.sylevo.client.jsl.view.RegisterActivity;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.download.AgentWebDownloader;
import com.just.agentweb.download.DefaultDownloadImpl;
import com.just.agentweb.download.DownloadListenerAdapter;
import com.just.agentweb.download.DownloadingService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.shuai.android.common_lib.library_common.exception.AppExceptionHandler;
import com.shuai.android.common_lib.library_common.utils.ALog;
import com.shuai.android.common_lib.library_common.utils.ApkUtils;
import com.shuai.android.common_lib.library_update.UIData;
import com.shuai.android.common_lib.library_update.download.VersionFacade;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class BaseWebActivity extends BaseFinishActivityManager implements ShareCallback {

    public static final String TAG = "BaseWebActivity";
    private ShareManangerView shareManager;
    private ShareResultView shareResultView;

    /**
     * Created in onCreate; the back button, key handling, lifecycle forwarding and the JS bridge
     * all use it, so none of them may run before onCreate builds it.
     */
    protected AgentWeb mAgentWeb;
    /**
     * Set from the intent extra in onCreate, then replaced by the absolute address built in
     * onEvent.
     */
    String url = "";


    protected ImageView mToolbarBack;
    private LinearLayout containerLayout;
    private TextView titleView;
    /**
     * Only set between onBindService and onUnbindService, so it is non-null only while a download
     * service is bound.
     */
    protected DownloadingService mDownloadingService;

    /**
     * Serves as both the download listener and the progress listener for DefaultDownloadImpl in
     * setDownloader, so every callback below applies to downloads started from any page in this
     * activity.
     */
    protected DownloadListenerAdapter mDownloadListenerAdapter = new DownloadListenerAdapter() {


        @Override
        public boolean onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, AgentWebDownloader.Extra extra) {
            ALog.i(TAG, "onStart:" + url);
            Toast.makeText(BaseWebActivity.this, "正在后台为您下载...", Toast.LENGTH_LONG).show();
            // Configures this download through the chained Extra setters before it begins: no
            // resume, a 6000 ms connect timeout, a notification icon, and the file opened
            // automatically when finished.
            extra.setOpenBreakPointDownload(false)
                    .setIcon(R.drawable.ic_file_download_black_24dp)
                    .setConnectTimeOut(6000)
                    .setBlockMaxTime(2 * 1000)
                    .setDownloadTimeOut(Long.MAX_VALUE)
                    .setParallelDownload(false)
                    .setEnableIndicator(true)
                    .setDownloadTimeOut(1000 * 60 * 5)
                    .addHeader("Cookie", "xx")
                    .setAutoOpen(true)
                    .setForceDownload(false);
            return false;
        }

        @Override
        public void onBindService(String url, DownloadingService downloadingService) {
            super.onBindService(url, downloadingService);
            // Keeps the bound service so other code can reach the running download; cleared again
            // in onUnbindService.
            mDownloadingService = downloadingService;
            ALog.i(TAG, "onBindService:" + url + "  DownloadingService:" + downloadingService);

        }

        @Override
        public void onUnbindService(String url, DownloadingService downloadingService) {
            super.onUnbindService(url, downloadingService);
            mDownloadingService = null;
            ALog.i(TAG, "onUnbindService:" + url);

        }


        @Override
        public void onProgress(String url, long loaded, long length, long usedTime) {
            // Percentage from bytes loaded over total, done in float to avoid integer truncation:
            // loaded 512 of length 2048 gives 0.25 * 100 = 25. With length 0 the division yields
            // Infinity (cast to Integer.MAX_VALUE), or NaN (cast to 0) when loaded is also 0.
            int mProgress = (int) ((loaded / Float.valueOf(length)) * 100);
            ALog.i(TAG, "onProgress:" + mProgress);
            super.onProgress(url, loaded, length, usedTime);
        }


        @Override
        public boolean onResult(String path, String url, Throwable throwable) {

            return false;
        }
    };
    /**
     * Holds the facade from the latest updateVersion call so onRequestPermissionsResult can
     * forward permission results to it.
     */
    private VersionFacade versionFacade;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any page loads so that an EventBase posted by CourseDetailActivity
        // reaches onEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_web_base);
        addActivity(BaseWebActivity.this);
        // May be null when the extra is absent, in which case a fixed fallback address is loaded
        // below.
        url = getIntent().getStringExtra("url");
        Log.e("G", "onCreate: " + url);
        containerLayout = findViewById(R.id.container);
        mToolbarBack = findViewById(R.id.iv_back);

        titleView = findViewById(R.id.toolbar_title);

        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() is true when the web view stepped back in its history; only when there is
                // no page left does the exit dialog appear.
                if (!mAgentWeb.back()) {
                    showExitDialog();
                }
            }
        });


        long start = System.currentTimeMillis();
        // webChromeClient and webViewClient are field initializers, so they already exist when
        // this builder reads them. The page load starts here, then the JS bridge is added.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(containerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()// 使用默认进度条
                .setAgentWebWebSettings(getSettings())
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.layout_web_error, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(url == null ? "http://www.baidu.com/" : url);

        // Exposes BaseWebJsBridge to page scripts under the name slifeJsAgent, the same name
        // CourseDetailActivity uses.
        mAgentWeb.getJsInterfaceHolder()
                .addJavaObject("slifeJsAgent", new BaseWebJsBridge());
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - start));
        shareManager = new ShareManangerView(this, this, containerLayout, this);
        shareResultView = new ShareResultView(this, this);


        // Runs last, after the view and share panels exist, because a newer version leads to
        // updateVersion, which builds UI with this activity as context.
        checkAppVersion();
    }

    //接收课程页面传递过来的URL和Cookie
    @Subscribe
    public void onEvent(EventBase eventBase) {
        url = "https://courses.example" + eventBase.getUrl();
        if (!TextUtils.isEmpty(url)) {
            Log.e("info", "url--->" + url);
            // Copies the cookie into the web view's store before loading, so the request to this
            // URL carries the session the detail page had.
            AgentWebConfig.syncCookie(url, eventBase.getCookie());
            mAgentWeb.getUrlLoader().loadUrl(url);
        }
    }

    public IAgentWebSettings getSettings() {
        // Anonymous settings object handed to AgentWeb; AgentWeb calls bindAgentWebSupport and
        // toSetting on it and routes downloads through setDownloader.
        return new AbsAgentWebSettings() {

            private AgentWeb agentWeb;

            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                // The super call applies the defaults first; the lines after it then enable
                // JavaScript, DOM storage, multiple windows and script-opened windows.
                super.toSetting(webView);
                WebSettings webSettings = getWebSettings();
                webSettings.setSupportMultipleWindows(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setJavaScriptEnabled(true);
                return this;
            }

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                // Stored so setDownloader can ask for the permission interceptor; setDownloader
                // relies on this call having happened first, or agentWeb is still null.
                this.agentWeb = agentWeb;
            }

            /**
             * 使用 DefaultDownloadImpl 处理下载，下载过程和结果通过 mDownloadListenerAdapter 回调
             * @param webView
             * @param downloadListener
             * @return WebListenerManager
             */
            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                // The cast requires the web view's context to be an Activity, which holds because
                // AgentWeb.with(this) builds it inside this activity.
                return super.setDownloader(webView,
                        DefaultDownloadImpl.create((Activity) webView.getContext(),
                                webView,
                                mDownloadListenerAdapter,
                                mDownloadListenerAdapter,
                                agentWeb.getPermissionInterceptor()));
            }
        };
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts loading of any page whose certificate fails, so the error view is
            // shown instead of the page.
            handler.cancel();

        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Converts the request's Uri to a string and delegates, so both callback forms share
            // one set of routing rules.
            return shouldOverrideUrlLoading(view, "" + request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Read before routing because only the course-detail branch passes it on, as the
            // "cookie" extra.
            String cookie = CookieManager.getInstance().getCookie(url);
            ALog.d("WebView页面内响应的URL:" + url);
            // Checks run in order and the first substring match wins; returning true stops the web
            // view from loading the URL, because a native screen opens instead.
            if (url.contains("/password/forgot?type=MEMBER")) {
                Intent intent = new Intent(BaseWebActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                return true;
            } else if (url.contains("/member/register")) {
                Intent intent = new Intent(BaseWebActivity.this, RegisterActivity.class);
                startActivity(intent);
                return true;
            } else if (url.contains("/product/detail/")) {
                //跳到CourseDetailActivity展示课程
                Intent intent = new Intent(BaseWebActivity.this, CourseDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("cookie", cookie);
                startActivity(intent);
                return true;
            }
            // Any other URL falls through to the web view's normal loading.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    };
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles longer than 12 characters keep their first 12 plus "...", so a 15-character
            // title becomes 12 + 3 = 15 characters; a title of exactly 12 is shown unchanged.
            if (titleView != null && !TextUtils.isEmpty(title) && title.length() > 12)
                title = title.substring(0, 12).concat("...");

            if (titleView != null)
                titleView.setText(title);
        }
    };


    /**
     * Built on the first request and reused afterwards, so repeated back presses show the same
     * dialog.
     */
    private AlertDialog exitDialog;

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setMessage("您确定要退出吗?")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != exitDialog) {
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != exitDialog) {
                                exitDialog.dismiss();
                            }
                            // Only the positive button finishes the activity; the negative one
                            // just closes the dialog.
                            BaseWebActivity.this.finish();
                        }
                    })
                    .create();
        }
        exitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first (for example to go back in page history); only if it does
        // not consume the key does a back press open the exit dialog.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // Pause and resume reach the web view before the superclass call, so page timers and media
        // follow the activity's state.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here mirrors the register call in onCreate, so no EventBase reaches a
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs before the web lifecycle's onDestroy, while the web view still exists; any
        // exception from clearing is swallowed so shutdown always continues.
        clearWebCache();
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * 清理WebView缓存
     */
    private void clearWebCache() {
        try {
            if (mAgentWeb != null) {
                mAgentWeb.clearWebCache();
                ALog.d("WebView已清理缓存");
            }
        } catch (Exception e) {
        }
    }


    class BaseWebJsBridge {
        @JavascriptInterface
        public void webSend(String title, String content, String url, String imageUrl) {
            Log.e("获取分享数据", "title=" + title + ";content=" + content + ";url=" + url + ";imageUrl=" + imageUrl);
            // Writes into the static Defaultcontent fields that the share panel reads, so the
            // latest webSend call from any page sets what gets shared.
            Defaultcontent.title = title;
            Defaultcontent.text = content;
            Defaultcontent.url = url;
            Defaultcontent.title = title;
            Defaultcontent.imageurl = imageUrl;
            shareManager.onShow();
        }

        @JavascriptInterface
        public void isJsu() {
            // Answers the page by calling its currentapp function with 1 through a javascript:
            // URL.
            mAgentWeb.getUrlLoader().loadUrl("javascript:currentapp(1)");
        }
    }


    public void updateVersion(String version, String downloadUrl, boolean forceUpdate) {

        // e.g. version "2.1.0" gives the prompt text "发现新版本:V2.1.0".
        String content = "发现新版本:V" + version;

        UIData uiData = UIData.create();
        uiData.setContent(content);
        uiData.setDownloadUrl(downloadUrl);
        uiData.setTitle("升级提示");
        uiData.setContext(BaseWebActivity.this);

        VersionFacade facade = new VersionFacade<>();
        facade.setForceRedownload(forceUpdate);
        facade.excute(BaseWebActivity.this);

        try {
            // Saved before handlerUIData so a permission request raised while showing the prompt
            // can be forwarded by onRequestPermissionsResult.
            versionFacade = facade;
            facade.handlerUIData(uiData);
        } catch (Exception e) {
            AppExceptionHandler.doHandle(e);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands permission results to the update facade so it can continue its download after the
        // user answers.
        versionFacade.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkAppVersion() {
        // POSTs to the server's version endpoint; the reply is read in onSuccess.
        String url = AppServer.getServerUrl("/mobile/api/getAppVersion");
        OkGo.<String>post(url).tag("版本更新请求").execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                ALog.d("版本更新请求数据返回" + result);
                Log.e("TAG", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Acts only when "code" reads as "1" and a "data" object is present; any other
                    // reply is ignored. Missing "version" or "appurl" throws into the outer catch.
                    if (jsonObject.has("code") && "1".equals(jsonObject.getString("code"))
                            && jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String serverVersion = data.getString("version");
                        String downloadUrl = data.getString("appurl");
                        String localVersion = ApkUtils.getVersionName(BaseWebActivity.this);
                        try {
                            // Prompts only when compare returns a positive value for the server
                            // version against the installed one; the update is never forced.
                            // Failures here are reported apart from JSON errors.
                            if (VersionComparator.compare(serverVersion, localVersion) > 0) {
                                updateVersion(serverVersion, downloadUrl, false);
                            }
                        } catch (Exception e) {
                            AppExceptionHandler.doHandle(e, "解析出错");
                        }
                    }
                } catch (Exception e) {
                    AppExceptionHandler.doHandle(e);
                }

            }
        });


    }
    //分享回调
    @Override
    public void callback(String platform, int result) {
        Log.e("share分享", "result--->" + result);
        // Shows the outcome of a share started from the share panel, passing the result code on
        // unchanged.
        shareResultView.onShow(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the UMeng share SDK so it can finish the login or share flow that
        // launched another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
