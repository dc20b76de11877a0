// Stand-in for the common_lib update library: the update dialog; its button downloads the new app with DownloadManager.
package com.shuai.android.common_lib.library_update.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.shuai.android.common_lib.library_update.UIData;

import java.io.File;

public class VersionFacade<T> {
    private static final int REQUEST_STORAGE = 0x5501;
    private Activity activity;
    private boolean forceRedownload;
    private UIData uiData;

    /** true: 已下载过的安装包也重新下载 */
    public void setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
    }

    public void excute(Activity activity) {
        this.activity = activity;
    }

    public void handlerUIData(UIData data) {
        uiData = data;
        Context context = data.getContext() != null ? data.getContext() : activity;
        new AlertDialog.Builder(context)
                .setTitle(data.getTitle())
                .setMessage(data.getContent())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (d, w) -> {
                    // Android 6.0 到 9 写公共下载目录要运行时申请存储权限
                    if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29 && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                    } else {
                        download();
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE || uiData == null) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            Toast.makeText(activity, "没有存储权限，无法下载新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private void download() {
        String url = uiData.getDownloadUrl();
        String name = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        if (file.exists()) {
            if (!forceRedownload) {
                Toast.makeText(activity, "新版本已下载: " + file.getPath(), Toast.LENGTH_LONG).show();
                return;
            }
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(uiData.getTitle())
                .setDescription(uiData.getContent())
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(activity, "正在下载新版本...", Toast.LENGTH_SHORT).show();
    }
}
