// Stand-in for the OkGo HTTP library (not served as a jar): hands the requests on to okhttp3.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** A form POST, multipart when a file is added or isMultipart(true); callbacks on the main thread. */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    /**
     * This stub uses one plain OkHttpClient with okhttp's defaults, whereas OkGo sends requests
     * through the client, common headers and common params set on OkGo.getInstance().
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private Object tag;
    private boolean multipart;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        // This stub only hands the tag to okhttp and cannot cancel by it, unlike OkGo, whose
        // cancelTag stops the requests with that tag.
        this.tag = tag;
        return (R) this;
    }

    public R isMultipart(boolean multipart) {
        this.multipart = multipart;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        multipart = true;
        return (R) this;
    }

    private RequestBody body() {
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) form.add(e.getKey(), (String) e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object value = e.getValue();
            if (value instanceof File) {
                File file = (File) value;
                parts.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file));
            } else if (value != null) {
                parts.addFormDataPart(e.getKey(), (String) value);
            }
        }
        return parts.build();
    }

    public void execute(final StringCallback callback) {
        callback.onStart((Request<String, ? extends Request>) this);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).post(body()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String text = response.body().string();
                deliver(callback, text, response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
            }
        });
    }

    private static void deliver(final StringCallback callback, final String body, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(new Response<>(body, null));
                } else {
                    callback.onError(new Response<>(body, error));
                }
                callback.onFinish();
            }
        });
    }
}
