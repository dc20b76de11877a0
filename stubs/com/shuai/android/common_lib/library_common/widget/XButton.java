// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class XButton extends Button {
    public XButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
