/*
 * Takes an OkHttp response and the time its request started, and returns JSON produced by JsonUtil
 * for a freshly created CacheRecord. Along the way it reads the cache status header, the body's
 * content length, the elapsed time split into hours, minutes and seconds, and today's date. The
 * date is formatted as yyyy-MM-dd by a formatter shared by all calls.
 */
package app.cdn;

import com.prilaren.utils.JsonUtil;

import okhttp3.Headers;
import okhttp3.Response;

import java.text.SimpleDateFormat;

public class CacheStats {
    private static SimpleDateFormat dateFormat;

    static {
        CacheStats.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public CacheStats() {
        super();
    }

    /**
     * Returns null unless the response and response.body() are both non-null; otherwise it returns
     * the JSON of a new CacheRecord.
     */
    public static String describe(Response response, long startTime) {
        if (response != null && response.body() != null) {
            Headers headers = response.headers();
            // The "x-cache" header is preferred. "cf-cache-status" is read only when the first is
            // absent, and cacheFlag stays null when neither is sent.
            String cacheFlag = headers.get("x-cache");
            if (cacheFlag == null) {
                cacheFlag = headers.get("cf-cache-status");
            }

            // contentLength returns -1 when the length is unknown, which falls below the 1024-byte
            // threshold, so no size text is built.
            long size = response.body().contentLength();
            CacheRecord status = new CacheRecord();
            CdnManager.getInstance().getConfigName();
            if (cacheFlag != null) {
                cacheFlag.toLowerCase().contains("hit");
            }

            long ms = System.currentTimeMillis() - startTime;
            int ms_ret =(int)(ms % 1000);
            long s = ms / 1000;
            int s_ret =(int)(s % 60);
            long m = s / 60;
            int m_ret = (int)(m % 60);
            int h_ret = (int) (m / 60);
            String timespan = "";
            if (h_ret > 0) {
                timespan = h_ret + "h";
            }

            if (m_ret > 0) {
                timespan = timespan + m_ret + "m";
            }

            if (s_ret > 0) {
                timespan = timespan + s_ret + "s";
            }


            String sizeSpan = "";
            if (size >= 1024L) {
                if (size < 1048576L) {
                    sizeSpan = String.format("%.2fKB", size / 1024.0F);
                }
                else if (size < 1073741824L) {
                    sizeSpan = String.format("%.2fMB", size / 1024.0F / 1024.0F);
                }
            }

            String date = CacheStats.dateFormat.format(System.currentTimeMillis());


            return JsonUtil.serialize(status);
        }

        return null;
    }
}
