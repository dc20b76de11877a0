package com.sylevo.client.jsl.share;

/**
 * 分享结果回调: platform 平台名, result 结果码(见 ShareResultView)
 **/
public interface ShareCallback {
    void callback(String platform, int result);
}
