// Stand-in for the Umeng share SDK: a picture (by its url) to go with a share
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
