// Stand-in for the AgentWeb library: callbacks of a download, all no-op by default.
package com.just.agentweb.download;

public class DownloadListenerAdapter {

    /** 返回 true 表示自己处理，不再下载 */
    public boolean onStart(String url, String userAgent, String contentDisposition, String mimetype,
                           long contentLength, AgentWebDownloader.Extra extra) {
        return false;
    }

    public void onBindService(String url, DownloadingService downloadingService) {
    }

    public void onProgress(String url, long loaded, long length, long usedTime) {
    }

    public boolean onResult(String path, String url, Throwable throwable) {
        return false;
    }

    public void onUnbindService(String url, DownloadingService downloadingService) {
    }
}
