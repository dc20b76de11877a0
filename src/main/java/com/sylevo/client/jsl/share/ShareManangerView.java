/*
 * Shows a bottom popup of share targets and, when one is picked, shares the current Defaultcontent
 * fields as a web link through ShareAction. onShow may be called from any thread and posts the
 * popup to the UI thread. onClick closes the popup, maps the button to a platform and starts the
 * share with this object as the listener. The three listener methods turn the outcome into a
 * ShareResultView code and pass it to the ShareCallback along with the platform's enum name.
 */
package com.sylevo.client.jsl.share;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sylevo.client.jsl.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 底部分享面板: 选择平台后把 Defaultcontent 作为网页链接分享出去
 **/
public class ShareManangerView implements View.OnClickListener, UMShareListener {
    private final Context context;
    private final Activity activity;
    private final ViewGroup layout;
    private final ShareCallback callback;
    private final PopupWindow popup;

    public ShareManangerView(Context context, Activity activity, ViewGroup layout, ShareCallback callback) {
        this.context = context;
        this.activity = activity;
        this.layout = layout;
        this.callback = callback;
        // The layout is passed only for its layout params; with attachToRoot false the panel stays
        // detached until the popup shows it.
        View panel = LayoutInflater.from(context).inflate(R.layout.share_panel, layout, false);
        for (int id : new int[]{R.id.share_weixin, R.id.share_circle, R.id.share_qq, R.id.share_cancel}) {
            panel.findViewById(id).setOnClickListener(this);
        }
        // Spans the full width and is as tall as its content; the last argument makes the popup
        // focusable.
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
    }

    //网页的 JS 调用不在主线程
    public void onShow() {
        activity.runOnUiThread(() -> popup.showAtLocation(layout, Gravity.BOTTOM, 0, 0));
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, so the cancel button needs no case of its own and only closes the
        // panel.
        popup.dismiss();
        SHARE_MEDIA platform;
        switch (v.getId()) {
            case R.id.share_weixin:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.share_circle:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.share_qq:
                platform = SHARE_MEDIA.QQ;
                break;
            default:
                // Reached for share_cancel or any other id: nothing is shared and no callback
                // fires.
                return;
        }
        // The fields are read at click time, not when the panel was shown, so the latest values
        // written to Defaultcontent are the ones shared.
        UMWeb web = new UMWeb(Defaultcontent.url);
        web.setTitle(Defaultcontent.title);
        web.setDescription(Defaultcontent.text);
        web.setThumb(new UMImage(context, Defaultcontent.imageurl));
        // Passing this as the callback means the outcome arrives in onResult, onError or onCancel
        // below.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(this).share();
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // platform.name() is the enum constant name; for example, the moments button reports
        // WEIXIN_CIRCLE.
        callback.callback(platform.name(), ShareResultView.SUCCESS);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        callback.callback(platform.name(), ShareResultView.FAIL);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        callback.callback(platform.name(), ShareResultView.CANCEL);
    }
}
