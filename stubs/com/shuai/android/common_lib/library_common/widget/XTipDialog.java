// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** 加载中的对话框 */
public class XTipDialog extends Dialog {
    public XTipDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
