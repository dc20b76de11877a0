// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {
    /** 状态栏使用深色文字 */
    public static void setStatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
