// Stand-in for the app's common_lib utility library (not served by any registry).
package com.shuai.android.common_lib.library_common.utils;

public class LangUtils {
    public static boolean isStrNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
