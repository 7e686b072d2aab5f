/*
 * Sends a bitmap to a remote body-segmentation HTTP service and hands the cut-out foreground back
 * through a callback. segmentBody obtains an OAuth access token through fetchAccessToken only when
 * none is cached, and keeps it on the shared instance. It then JPEG-encodes the bitmap, Base64-
 * and URL-encodes it, posts it as a form field and decodes the returned foreground Base64 into a
 * Bitmap. Every outcome, including failure, reaches SegmentCallback.onSegmented as a success flag
 * plus a numeric code. Both requests block on network I/O, which Android does not allow on the
 * main thread.
 */
package com.brivolia.touchretouch.history;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import app.image.ImageUtils;
import com.brivolia.touchretouch.support.ImageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BodySegmenter {
    /**
     * Shared instance; the cached accessToken lives on it, so once fetched, the token is reused by
     * every caller.
     */
    public static BodySegmenter instance = new BodySegmenter();
    /**
     * Null until the first successful fetch; segmentBody fetches again while it is null or empty.
     */
    private String accessToken = null;

    private BodySegmenter() {
    }

    /**
     * Quality 50 keeps the upload small, and NO_WRAP omits line breaks so the text can go into a
     * form field after URL encoding.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Uses a client-credentials GET and returns the access_token field of the JSON reply. Any
     * exception, including a reply without that field, ends in a null return, and the reader and
     * connection are closed in every case.
     */
    private String fetchAccessToken() {
        String host = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        HttpURLConnection connection = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(host);
            // 打开和URL之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.err.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String result = "";
            String getLine;
            while ((getLine = in.readLine()) != null) {
                // Lines are joined without separators, which leaves a JSON body parseable.
                result += getLine;
            }
            JSONObject jsonObject = new JSONObject(result);
            String accessTokenStr = jsonObject.getString("access_token");
            return accessTokenStr;
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Callback codes: 1 when no token could be had, 2 when the reply lacks a non-empty foreground,
     * 4 for any exception while encoding, posting or decoding, 5 once decoding has run.
     */
    public void segmentBody(SegmentCallback callback, Bitmap bitmap) {
        long start = System.currentTimeMillis();
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = fetchAccessToken();
        }

        // A failed fetch leaves accessToken null, so the next call tries again.
        if (accessToken == null) {
            callback.onSegmented(false, 1, null);
            return;
        }

        try {
            String base64 = bitmapToBase64(bitmap);

            base64 = ImageUtil.prepareBase64(base64);
            // URL encoding keeps the '+', '/' and '=' characters of Base64 intact inside the form
            // body.
            base64 = URLEncoder.encode(base64, "UTF-8");

            String parm = "&image=" + base64;
            String result = ImageUtils.postForm("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg", accessToken, parm);

            com.alibaba.fastjson.JSONObject reteiveJsonObject = JSON.parseObject(result);
            // A missing key and an empty string both count as no result.
            if (!reteiveJsonObject.containsKey("foreground") || (reteiveJsonObject.getString("foreground").length() == 0)) {
                callback.onSegmented(false, 2, null);
                return;
            }

            String resultBase64 = reteiveJsonObject.getString("foreground");
            Bitmap resultBitmap = ImageUtil.base64ToBitmap(resultBase64);

            // Code 5 serves both outcomes; only the success flag and the bitmap tell them apart.
            if (resultBitmap != null) {
                callback.onSegmented(true, 5, resultBitmap);
                return;
            }

            callback.onSegmented(false, 5, null);
            return;
        } catch (Exception e) {
            callback.onSegmented(false, 4, null);
            return;
        }
    }


    /**
     * result is non-null only when success is true.
     */
    public interface SegmentCallback {
        void onSegmented(boolean success, int code, Bitmap result);
    }

}
