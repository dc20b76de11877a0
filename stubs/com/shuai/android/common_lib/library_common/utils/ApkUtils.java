// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {
    /** 清单里的 versionName */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
