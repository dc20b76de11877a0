// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.widget;

import android.content.Context;

public class XTip {
    public static XTipDialog loading(Context context) {
        XTipDialog dialog = new XTipDialog(context);
        dialog.show();
        return dialog;
    }

    public static void dismiss(XTipDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
