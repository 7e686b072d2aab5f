/*
 * Serializes a payload to JSON and posts it as multipart form field "data" to a trace endpoint
 * whose last path segment is type. The call runs asynchronously and the result goes to the
 * caller's callback.
 */
package com.brivolia.touchretouch.support.download.report;

import android.text.TextUtils;

import app.cdn.CdnManager;

import com.brivolia.touchretouch.network.HttpClientHolder;
import com.prilaren.utils.JsonUtil;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BugReporter {

    private OkHttpClient client = HttpClientHolder.getInstance().getClient();


    private BugReporter() {
    }

    public static BugReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportTrace(String type, Object payload, Callback callback) {
        String content = JsonUtil.toJson(payload);

        // Empty JSON sends nothing, and the callback is never invoked.
        if (!TextUtils.isEmpty(content)) {

            String url = "https://trace-service.example/bugtrace/" + type;

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", content)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .header("X-App-Edition", "33")
                    .header("X-OS", "a")
                    .header("User-Agent", CdnManager.getInstance().getUserAgent())
                    .method("POST", requestBody).build();

            // Runs asynchronously; the callback fires on OkHttp's thread.
            client.newCall(request).enqueue(callback);

        }

    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * makes the single instance thread-safe.
     */
    private static class InstanceHolder{
        public static BugReporter INSTANCE = new BugReporter();
    }
}
