// Stand-in for the AgentWeb library: puts a real WebView into a parent view and drives it.
package com.just.agentweb;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.just.agentweb.download.DefaultDownloadImpl;
import com.just.agentweb.download.DownloadListenerAdapter;

public class AgentWeb {

    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    public interface JsInterfaceHolder { JsInterfaceHolder addJavaObject(String name, Object obj); }

    public interface UrlLoader { void loadUrl(String url); }

    public interface WebLifeCycle { void onPause(); void onResume(); void onDestroy(); }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object obj) {
                // This stub adds the object without checking it, unlike AgentWeb, which throws
                // when the object has no method marked with @JavascriptInterface.
                webView.addJavascriptInterface(obj, name);
                return this;
            }
        };
    }

    /** 可在任意线程调用（如 JS 回调线程），WebView 只在主线程加载 */
    public UrlLoader getUrlLoader() {
        return url -> {
            if (Looper.myLooper() == Looper.getMainLooper()) webView.loadUrl(url);
            else webView.post(() -> webView.loadUrl(url));
        };
    }

    /** 网页能后退就后退，返回是否后退了 */
    public boolean back() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            public void onPause() { webView.onPause(); }
            public void onResume() { webView.onResume(); }
            public void onDestroy() {
                if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            }
        };
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    /** AgentWeb.with(activity) 之后的链式配置，go(url) 时创建 WebView */
    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private IAgentWebSettings settings;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private int errorLayout = -1, errorClickId = -1;
        private DefaultWebClient.OpenOtherPageWays ways = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean interceptUnknownUrl;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /**
         * This stub ignores the call, so no progress bar shows over the page; AgentWeb adds its
         * default progress indicator here.
         */
        public Builder useDefaultIndicator() { return this; }

        public Builder setSecurityType(SecurityType type) { return this; }

        public Builder createAgentWeb() { return this; }

        public Builder ready() { return this; }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.ways = ways;
            return this;
        }

        public Builder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb go(String url) {
            WebView webView = new WebView(activity);
            parent.addView(webView, params);
            AgentWeb agentWeb = new AgentWeb(webView);
            IAgentWebSettings s = settings != null ? settings : new AbsAgentWebSettings() {
                @Override
                protected void bindAgentWebSupport(AgentWeb agentWeb) {
                }
            };
            if (s instanceof AbsAgentWebSettings) ((AbsAgentWebSettings) s).bindAgentWebSupport(agentWeb);
            s.toSetting(webView);
            if (s instanceof WebListenerManager) {
                DownloadListenerAdapter adapter = new DownloadListenerAdapter();
                ((WebListenerManager) s).setDownloader(webView,
                        DefaultDownloadImpl.create(activity, webView, adapter, adapter, null));
            }
            webView.setWebViewClient(new DefaultWebClient(activity, webViewClient, ways,
                    interceptUnknownUrl, errorLayout, errorClickId));
            if (webChromeClient != null) webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(url);
            return agentWeb;
        }
    }
}
