// Stand-in for the Umeng share SDK: shares a web link through the system's share sheet
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        UMShareAPI api = UMShareAPI.get(activity);
        api.pending = listener;
        api.platform = platform;
        try {
            // Unlike Umeng, which shares straight into the platform's app, this stub opens the
            // system's share sheet whatever the platform.
            activity.startActivityForResult(Intent.createChooser(web.toIntent(), "分享到"), UMShareAPI.REQUEST_CODE);
        } catch (RuntimeException e) {
            api.pending = null;
            if (listener != null) listener.onError(platform, e);
        }
    }
}
