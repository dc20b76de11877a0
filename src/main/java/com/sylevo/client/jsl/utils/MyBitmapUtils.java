package com.sylevo.client.jsl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MyBitmapUtils {

    /**
     * 读取图片文件; null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
