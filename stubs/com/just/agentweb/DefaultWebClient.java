// Stand-in for the AgentWeb library: wraps the app's WebViewClient; error view, links to other apps.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class DefaultWebClient extends WebViewClient {

    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }

    private final Activity activity;
    private final WebViewClient client;
    private final OpenOtherPageWays ways;
    private final boolean interceptUnknownUrl;
    private final int errorLayout, errorClickId;
    private View errorView;

    DefaultWebClient(Activity activity, WebViewClient client, OpenOtherPageWays ways,
                     boolean interceptUnknownUrl, int errorLayout, int errorClickId) {
        this.activity = activity;
        this.client = client != null ? client : new WebViewClient();
        this.ways = ways;
        this.interceptUnknownUrl = interceptUnknownUrl;
        this.errorLayout = errorLayout;
        this.errorClickId = errorClickId;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return client.shouldOverrideUrlLoading(view, request) || openOther(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return client.shouldOverrideUrlLoading(view, url) || openOther(url);
    }

    /** 非网页链接交给其他应用：ASK 先询问；没有应用能打开时 interceptUnkownUrl 则丢弃 */
    private boolean openOther(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.matches("(?i)https?|about|file|data|javascript|blob")) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Android 11 起查不到未在 <queries> 里声明的应用，只能在打开时才知道
        if (Build.VERSION.SDK_INT < 30 && activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return interceptUnknownUrl;
        }
        if (ways == OpenOtherPageWays.DERECT) {
            start(intent);
        } else if (ways == OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("即将离开本应用，打开其他应用，是否继续？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("打开", (d, w) -> start(intent))
                    .show();
        }
        return true;
    }

    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开该链接的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) showError(view);
        client.onReceivedError(view, request, error);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showError(view); // Android 6.0 以下只回调这个
        client.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        client.onReceivedSslError(view, handler, error);
    }

    /** 主页面加载出错：用错误布局盖住 WebView，点击重新加载 */
    private void showError(WebView view) {
        if (errorLayout == -1) return;
        if (errorView == null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            errorView = activity.getLayoutInflater().inflate(errorLayout, parent, false);
            parent.addView(errorView, parent.indexOfChild(view) + 1, new ViewGroup.LayoutParams(view.getLayoutParams()));
            View click = errorClickId == -1 ? errorView : errorView.findViewById(errorClickId);
            click.setOnClickListener(v -> view.reload());
        }
        view.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
