package com.brivolia.touchretouch.support.download.report;

import android.text.TextUtils;

import app.cdn.CdnManager;

import com.brivolia.touchretouch.network.HttpClientHolder;
import com.prilaren.utils.JsonUtil;

import f.A;
import f.f_2;
import f.w;
import f.x;

/**
 * Posts JSON trace reports with the payload in a single "data" part. The instance is created
 * lazily through the holder class.
 */
public class BugReporter {

    private x client = HttpClientHolder.getInstance().getClient();


    private BugReporter() {
    }

    public static BugReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportTrace(String type, Object payload, f_2 callback) {
        String content = JsonUtil.toJson(payload);

        // Nothing is sent when serialization yields null or empty text, and the callback is then
        // never called.
        if (!TextUtils.isEmpty(content)) {

            // type becomes the last path segment, e.g. "report" gives ".../bugtrace/report".
            String url = "https://trace-service.example/bugtrace/" + type;

            w requestBody = new w.a_2()
                    .d(w.f_4)
                    .a("data", content)
                    .c();

            A request = new A.a_2()
                    .h(url)
                    .d("X-App-Edition", "33")
                    .d("X-OS", "a")
                    .d("User-Agent", CdnManager.getInstance().getUserAgent())
                    .f("POST", requestBody).b();

            client.l(request).p(callback);

        }

    }

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance().
     */
    private static class InstanceHolder{
        public static BugReporter INSTANCE = new BugReporter();
    }
}
