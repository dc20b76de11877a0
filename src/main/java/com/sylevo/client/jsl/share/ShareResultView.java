/*
 * Shows a short toast for a share result code. SUCCESS and CANCEL have their own text, and every
 * other code, FAIL or unknown, is shown as a failure.
 */
package com.sylevo.client.jsl.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 告诉用户分享的结果
 **/
public class ShareResultView {
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int CANCEL = 3;
    private final Context context;

    public ShareResultView(Context context, Activity activity) {
        this.context = context;
    }

    public void onShow(int code) {
        String msg = code == SUCCESS ? "分享成功" : code == CANCEL ? "分享取消" : "分享失败";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
