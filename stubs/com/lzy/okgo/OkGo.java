// Stand-in for the OkGo HTTP library (not served as a jar): hands the requests on to okhttp3.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
