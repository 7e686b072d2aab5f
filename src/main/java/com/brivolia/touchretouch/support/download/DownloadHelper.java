/*
 * Downloads a URL to a file path asynchronously through the shared OkHttpClient. In-flight
 * downloads are tracked by URL in listeners and their outcomes by path in states. The body streams
 * into path + "temp", which is renamed to path when the copy finishes. Progress goes to the
 * listener on OkHttp's callback thread, and each response, successful or not, is reported through
 * BugReporter.
 */
package com.brivolia.touchretouch.support.download;

import android.os.Build;
import android.util.Log;

import app.cdn.CacheStats;
import app.cdn.CdnManager;
import app.util.FileUtil;

import com.brivolia.touchretouch.network.HttpClientHolder;
import com.brivolia.touchretouch.support.download.report.BugReporter;
import com.brivolia.touchretouch.support.download.report.ReportPayload;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadHelper {

    private static volatile DownloadHelper instance;

    private OkHttpClient client;
    private Map<String, String> urlMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * A URL present here means a download is in flight; every outcome path in the callback removes
     * it.
     */
    private Map<String, ProgressListener> listeners = Collections.synchronizedMap(new HashMap<String, ProgressListener>());
    /**
     * Keyed by path rather than by URL; entries are overwritten and never removed.
     */
    private Map<String, DownloadState> states = Collections.synchronizedMap(new HashMap<String, DownloadState>());

    private DownloadHelper() {
        client = HttpClientHolder.getInstance().getClient();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static DownloadHelper getInstance() {

        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }

        return instance;
    }

    public void download(final String id, final String url, final String path, final ProgressListener listener) {

        // A quick check before building the request. It is repeated under the lock because two
        // threads can both pass it.
        if (listeners.get(url) != null) {
            return;
        }

        Request.Builder builder = new Request.Builder();

        builder.url(url);
        builder.addHeader("User-Agent", CdnManager.getInstance().getUserAgent());

        Request request = builder.build();
        // A synchronizedMap locks on itself, so holding this lock makes the check and the put one
        // atomic step.
        synchronized (listeners) {
            if (listeners.get(url) != null) {
                return;
            }
            listeners.put(url, listener);
        }
        states.put(path,DownloadState.ING);
        final long startTime = System.currentTimeMillis();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures report code -1, and HTTP failures report the response code.
                CdnManager.getInstance().onError(e,-1,url);
                e.printStackTrace();
                Log.e("DownloadHelper", "onResponse: 下载文件失败", e);
                states.put(path,DownloadState.FAIL);
                listeners.remove(url);
                if (listener != null){
                    // Network failure is reported as current 0 and total 0.
                    listener.onProgress(id,0,0,DownloadState.FAIL);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                File result = new File(path);

                // The old target file is deleted before the status is checked, so a failed HTTP
                // response also removes it.
                if (result.exists()) {
                    result.delete();
                }

                // The suffix is appended without a separator; for example /x/a.zip downloads into
                // /x/a.ziptemp.
                File tempFile = new File(path + "temp");

                if (tempFile.exists()) {
                    tempFile.delete();
                }

                FileUtil.prepareFile(tempFile.getAbsolutePath());

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // OkHttp returns -1 when the length is unknown, and that -1 then appears as
                    // total in progress and success calls.
                    long total = response.body().contentLength();
                    long current = 0;
                    if (!response.isSuccessful()) {
                        Log.e("DownloadHelper", "onResponse error:"+response.code());
                        states.put(path,DownloadState.FAIL);
                        listeners.remove(url);
                        if (listener != null){
                            // An HTTP error is reported with total -1.
                            listener.onProgress(id,0,-1,DownloadState.FAIL);
                        }
                        CdnManager.getInstance().onError(null, response.code(),url);
                        reportDownload(response,false,startTime);
                        response.close();
                        return;
                    }
                    is = response.body().source().inputStream();
                    fos = new FileOutputStream(tempFile);
                    // Progress is reported after each read of at most 2048 bytes. For a 5000-byte
                    // body with full reads, current goes 2048, 4096, 5000.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        if (listener != null){
                            listener.onProgress(id,current,total,DownloadState.ING);
                        }
                    }
                    fos.flush();

                    is.close();
                    fos.close();

                    tempFile.renameTo(result);

                    states.put(path,DownloadState.SUCCESS);
                    if (listener != null){
                        // Success reports current equal to total.
                        listener.onProgress(id,total,total,DownloadState.SUCCESS);
                    }
                    reportDownload(response,true,startTime);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DownloadHelper", "onResponse: 写文件失败", e);
                    states.put(path,DownloadState.FAIL);
                    if (result.exists()) {
                        result.delete();
                    }

                    if (tempFile.exists()){
                        tempFile.delete();
                    }
                    if (listener != null){
                        // An I/O error is reported with total -2, after the partial temp file and
                        // the target file are deleted.
                        listener.onProgress(id,0,-2,DownloadState.FAIL);
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e1) {
                        Log.e("DownloadHelper", "关闭流失败", e1);
                    }
                    reportDownload(response,false,startTime);
                }
                // Runs after both success and I/O failure; the HTTP-error branch removes the URL
                // itself before returning.
                listeners.remove(url);
            }
        });

    }

    /**
     * Posts a "report" trace through BugReporter once per completed response; SilentCallback
     * discards the reply.
     */
    private void reportDownload(Response response, boolean success, long startTime){
        ReportPayload reportPayload = new ReportPayload();
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        CacheStats.describe(response, startTime);
        BugReporter.getInstance().reportTrace("report", reportPayload, new SilentCallback());
    }

    public interface ProgressListener{

        /**
         * total carries the byte length, or the failure codes 0, -1 and -2 described in download.
         */
        void onProgress(String id, long current, long total, DownloadState state);

    }
}
