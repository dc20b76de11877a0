// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.utils;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {
    /** 主题的主色 */
    public static int getColorPrimary(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
