package app.cdn;

import android.text.TextUtils;

import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Client side of the CDN: its user agent, the config parsed from the online JSON, and the error
 * queue that a MessageLoop thread drains into the manager's listener.
 */
public class RequestClient {
    volatile boolean stopped;
    final Object lock = new Object();
    final BlockingQueue<RequestMessage> queue = new LinkedBlockingQueue<>();
    private final String userAgent;
    private RequestListener requestListener;

    RequestClient() {
        // One random id per client, so every request of this process sends the same agent.
        this.userAgent = UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
        Thread loop = new Thread(new MessageLoop(this));
        loop.setDaemon(true);
        loop.start();
    }

    /**
     * null or empty text, or text that is not a {dis, name, src} object, gives GZY_CONFIG.
     */
    CdnConfig findConfig(String onlineConfig) {
        if (TextUtils.isEmpty(onlineConfig)) {
            return CdnConfig.GZY_CONFIG;
        }
        try {
            CdnConfig config = JsonUtil.readValue(onlineConfig, CdnConfig.class);
            if (config != null && !TextUtils.isEmpty(config.dispatchUrl) && !TextUtils.isEmpty(config.srcUrl)) {
                return config;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return CdnConfig.GZY_CONFIG;
    }

    /**
     * Runs on the MessageLoop thread for each queued error.
     */
    static void handleError(RequestClient client, IOException e, int code, String text) {
        ManagerListener listener = CdnManager.getInstance().listener;
        if (listener != null) {
            listener.onError();
        }
    }

    boolean isStopped() {
        return this.stopped;
    }

    /**
     * Queues the error and returns at once; the listener hears of it on the MessageLoop thread.
     */
    void reportError(IOException e, int code, String text) {
        if (!this.stopped) {
            this.queue.offer(new RequestMessage(e, code, text));
        }
    }

    void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    String userAgent() {
        return this.userAgent;
    }

    interface RequestListener {
    }
}
