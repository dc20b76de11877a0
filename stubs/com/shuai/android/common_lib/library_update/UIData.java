// Stand-in for the common_lib update library: what the update dialog shows and downloads.
package com.shuai.android.common_lib.library_update;

import android.content.Context;

public class UIData {
    private String title, content, downloadUrl;
    private Context context;

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UIData setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getDownloadUrl() { return downloadUrl; }

    public Context getContext() { return context; }
}
