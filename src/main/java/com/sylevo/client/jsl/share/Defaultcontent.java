/*
 * Static fields that ShareManangerView reads at click time to build the shared web link, its
 * title, description and thumbnail.
 */
package com.sylevo.client.jsl.share;

/**
 * 当前要分享的内容(由网页的 webSend 填入)
 **/
public class Defaultcontent {
    public static String title;
    public static String text;
    public static String url;
    public static String imageurl;
}
