// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.widget;

import android.content.Context;
import android.widget.Toast;

public class XToast {
    public static void showInfoShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessShort(Context context, String msg) {
        showInfoShort(context, msg);
    }

    public static void showFailShort(Context context, String msg) {
        showInfoShort(context, msg);
    }
}
