// Stand-in for the Umeng share SDK: passes the share sheet's result to the waiting listener
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_CODE = 0x5A7E;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    UMShareListener pending;
    SHARE_MEDIA platform;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareListener l = pending;
        if (requestCode != REQUEST_CODE || l == null) return;
        pending = null;
        // Non-OK results count as cancel; unlike Umeng's SDK, onError never fires here.
        if (resultCode == Activity.RESULT_OK) l.onResult(platform);
        else l.onCancel(platform);
    }
}
