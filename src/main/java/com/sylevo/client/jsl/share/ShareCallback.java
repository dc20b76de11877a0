package com.sylevo.client.jsl.share;

/**
 * 分享结果回调: result3 平台名, result4 结果码(见 ShareResultView)
 **/
public interface ShareCallback {
    void callback(String result3, int result4);
}
