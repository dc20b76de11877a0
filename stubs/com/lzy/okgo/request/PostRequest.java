// Stand-in for the OkGo HTTP library (not served as a jar): hands the requests on to okhttp3.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }
}
