// Stand-in for the feedback SDK's HTTP helper: a plain OkHttp GET whose answer comes back on OkHttp's own thread.
package com.prilaren.feedback.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {
    private static HttpManager instance;
    private final OkHttpClient client;

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public interface Callback {
        void onSuccess(String body);

        void onFailure(HttpError error, String msg);
    }

    /**
     * onSuccess gets the body of a 2xx answer; any other status, a bad URL or a network error
     * goes to onFailure.
     */
    public void request(String url, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException | NullPointerException e) {
            if (callback != null) {
                callback.onFailure(new HttpError(-1, e.getMessage()), e.getMessage());
            }
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(new HttpError(-1, e.getMessage()), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (callback == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        callback.onSuccess(text);
                    } else {
                        callback.onFailure(new HttpError(response.code(), response.message()), text);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(new HttpError(response.code(), e.getMessage()), e.getMessage());
                    }
                }
            }
        });
    }
}
