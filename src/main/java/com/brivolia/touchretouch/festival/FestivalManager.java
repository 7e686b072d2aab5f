/*
 * Lazily created singleton that downloads a JSON list of festivals, keeps the available ones
 * sorted by start date, and tracks the one whose date window contains the current time. The first
 * loadFestival call goes to the network, and later calls do too until one download parses
 * successfully; after that, calls answer from the cached list and re-check the current festival's
 * window each time. Network results reach the callback through ThreadHelper.runOnMainThreadDelayed
 * with zero delay, while cached results are delivered synchronously on the caller's thread.
 * notifyFestivalType turns a festival into a numeric type, and applyConfig uses that type to raise
 * a Config's probabilities.
 */
package com.brivolia.touchretouch.festival;

import app.image.ImageUtils;
import app.cdn.CdnManager;

import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.bean.Festival;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.network.HttpClientHolder;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FestivalManager {
    /**
     * Volatile, so getInstance's double-checked locking publishes a fully constructed instance to
     * other threads.
     */
    private static volatile FestivalManager instance;
    /**
     * A successful download replaces the whole list rather than editing it; volatile makes the new
     * list visible to the threads that later read it.
     */
    private volatile List<Festival> festivals;
    /**
     * The festival that was active at the last check, or null. It is set while parsing a download
     * and recomputed from the cache on later loadFestival calls.
     */
    private Festival currentFestival;
    /**
     * Set only after a download has parsed, filtered and sorted. Failures leave it false, so the
     * next loadFestival call downloads again.
     */
    private boolean loaded;

    private FestivalManager() {
        festivals = new ArrayList<>();
    }

    public static FestivalManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (FestivalManager.class) {
                if (instance == null) {
                    instance = new FestivalManager();
                }
            }
        }
        return instance;
    }

    // Festival type 1 raises the shown probabilities
    public static void applyConfig(Config config, Integer festivalType) {
        // Unboxing means a null festivalType throws NullPointerException. Any type other than 1
        // leaves config unchanged.
        if (festivalType.intValue() == 1) {
            config.setProbability(30);
            config.setPurchaseProbability(70);
        }
    }

    // Reports 1 for Christmas, 0 for any other or no festival
    public static void notifyFestivalType(ValueCallback callback, Festival festival) {
        if (festival != null) {
            // A String switch compares with equals, so only the exact, case-sensitive name
            // "Christmas" yields 1. A null name would throw NullPointerException.
            switch (festival.getName()) {
                case "Christmas":
                    callback.accept(1);
                    break;
                default:
                    callback.accept(0);
                    break;
            }
        } else {
            callback.accept(0);
        }
    }

    public void loadFestival(ValueCallback<Festival> callback) {
        // Cached path: no network call, and the callback runs synchronously on the calling thread.
        if (loaded) {
            if (currentFestival != null) {
                // A festival whose window has ended is cleared without searching for a replacement
                // in the same call. For example, if the current festival ended yesterday, this
                // call answers null, and the next call, finding currentFestival null, scans the
                // list.
                if (!isActive(currentFestival)) {
                    // Current festival is no longer active
                    currentFestival = null;
                }
            } else {
                // The loop does not stop at the first match. When several festivals are active,
                // the last one in ascending start-date order wins, which is the one that started
                // latest.
                for (Festival festival : festivals) {
                    if (isActive(festival)) {
                        // Active festival found
                        currentFestival = festival;
                    }
                }
            }
            if (callback != null) {
                callback.accept(currentFestival);
            }
            return;
        }

        // Download festivals.json
        String url = ImageUtils.escapeString("config/festivals.json");
        OkHttpClient httpClient = HttpClientHolder.getInstance().getClient();
        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", CdnManager.getInstance().getUserAgent());
        builder.url(url);
        Request request = builder.build();
        // enqueue returns at once, and OkHttp runs the callbacks on a background thread, so every
        // answer below is posted to the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call _param1, IOException e) {
                // A network failure answers with whatever currentFestival already holds, which is
                // null unless an earlier load set it. loaded stays false.
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (callback != null) {
                        callback.accept(currentFestival);
                    }
                }, 0L);
            }

            @Override
            public void onResponse(Call _param1, Response _param2) {
                try {
                    if (_param2.isSuccessful()) {
                        // string() reads the entire body into memory.
                        String configStr = _param2.body().string();
                        List<Festival> config = JSON.parseArray(configStr, Festival.class);
                        // Copied into an ArrayList so that entries can be removed through the
                        // iterator, whatever list type the parser returned.
                        List<Festival> loadedFestivals = new ArrayList<>(config);
                        // Remove unavailable festivals
                        Iterator<Festival> iterator = loadedFestivals.iterator();
                        while (iterator.hasNext()) {
                            Festival festival = iterator.next();
                            if (festival == null) {
                                continue;
                            }
                            // Unavailable festivals are dropped. Available ones are also tested
                            // against the current time, and the last active one in server order,
                            // before sorting, becomes current.
                            if (festival.isAvailable()) {
                                if (isActive(festival)) {
                                    currentFestival = festival;
                                }
                            } else {
                                iterator.remove();
                            }
                        }
                        // Sorted ascending by getStartDate, so cached scans in loadFestival visit
                        // earlier-starting festivals first.
                        Collections.sort(loadedFestivals, (festival, festival2) -> festival.getStartDate().compareTo(festival2.getStartDate()));
                        // The list is assigned before loaded is set, so a call that sees loaded as
                        // true also reads the new list.
                        festivals = loadedFestivals;
                        loaded = true;

                        ThreadHelper.runOnMainThreadDelayed(() -> {
                            if (callback != null) {
                                callback.accept(currentFestival);
                            }
                        }, 0L);
                    } else {
                        // An HTTP error answers like a failed request.
                        _param2.close();
                        // Calling onFailure directly gives the same result as a network error: the
                        // callback receives currentFestival on the main thread and loaded stays
                        // false. The status code can still be read after close.
                        onFailure(_param1, new IOException("HTTP " + _param2.code()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (callback != null) {
                            callback.accept(currentFestival);
                        }
                    }, 0L);
                }
            }
        });
    }

    /**
     * loadFestival, answered as the festival state of notifyFestivalType: 1 for Christmas, else 0.
     */
    public void loadFestivalState(ValueCallback<Integer> callback) {
        // For example, an active festival named "Christmas" reaches the callback as 1, and no
        // active festival as 0.
        loadFestival(festival -> notifyFestivalType(callback, festival));
    }

    /**
     * The window is half-open, covering startDate up to but not including endDate. At exactly
     * startDate the festival is active; at exactly endDate it is not. A null festival gives false,
     * and a null date throws inside Date.before, which is caught and also gives false.
     */
    public boolean isActive(Festival festival) {
        try {
            if (festival != null) {
                Date startDate = festival.getRealStartDate();
                Date endDate = festival.getRealEndDate();
                Date now = new Date();
                return now.before(endDate) && !now.before(startDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
