// Stand-in for the AgentWeb library: the WebView's DownloadListener, saves the file in the app's download folder.
package com.just.agentweb.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.just.agentweb.PermissionInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultDownloadImpl implements DownloadListener {
    private final Activity activity;
    private final DownloadListenerAdapter listener, downloading;
    private final Handler main = new Handler(Looper.getMainLooper());

    private DefaultDownloadImpl(Activity activity, DownloadListenerAdapter listener, DownloadListenerAdapter downloading) {
        this.activity = activity;
        this.listener = listener;
        this.downloading = downloading;
    }

    public static DefaultDownloadImpl create(Activity activity, WebView webView, DownloadListenerAdapter listener,
                                             DownloadListenerAdapter downloading, PermissionInterceptor interceptor) {
        // This stub ignores the WebView and the PermissionInterceptor, so no storage permission is
        // asked for; AgentWeb checks permissions before it starts a download.
        return new DefaultDownloadImpl(activity, listener, downloading);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AgentWebDownloader.Extra extra = new AgentWebDownloader.Extra();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) extra.addHeader("Cookie", cookie);
        if (userAgent != null) extra.addHeader("User-Agent", userAgent);
        if (listener.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra)) return;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(activity.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, URLUtil.guessFileName(url, contentDisposition, mimetype));
        // In this stub the service is an empty object that cannot pause or stop the download,
        // unlike AgentWeb's, which can shut the running download down.
        DownloadingService service = new DownloadingService() { };
        downloading.onBindService(url, service);
        // This stub downloads on a plain thread and shows no notification, unlike AgentWeb, which
        // reports download progress in a notification when its indicator is on.
        new Thread(() -> {
            Throwable error = null;
            try {
                download(url, extra, file);
            } catch (IOException e) {
                file.delete();
                error = e;
            }
            Throwable result = error;
            main.post(() -> {
                listener.onResult(file.getAbsolutePath(), url, result);
                downloading.onUnbindService(url, service);
            });
        }, "download").start();
    }

    private void download(String url, AgentWebDownloader.Extra extra, File file) throws IOException {
        long start = SystemClock.elapsedRealtime(), reported = 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(extra.connectTimeOut);
        conn.setReadTimeout(extra.blockMaxTime);
        for (Map.Entry<String, String> h : extra.headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
        try {
            if (conn.getResponseCode() / 100 != 2) throw new IOException("下载失败: HTTP " + conn.getResponseCode());
            long length = conn.getContentLengthLong(), loaded = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    loaded += n;
                    long used = SystemClock.elapsedRealtime() - start;
                    if (used > extra.downloadTimeOut) throw new IOException("下载超时");
                    if (used - reported >= 500) {
                        reported = used;
                        progress(url, loaded, length, used);
                    }
                }
            }
            progress(url, loaded, length, SystemClock.elapsedRealtime() - start);
        } finally {
            conn.disconnect();
        }
    }

    private void progress(String url, long loaded, long length, long used) {
        main.post(() -> downloading.onProgress(url, loaded, length, used));
    }
}
