/*
 * Holds the app's configuration and asset-backed catalogues as a lazily created singleton.
 * loadConfig applies the bundled config.json and starts festival loading at once. It then enqueues
 * a request for the online config, whose ConfigCallback later overwrites config and reruns
 * festival loading, and finally parses the filter and language assets. Each getter parses its
 * asset on first call and caches the result in a field, so later calls return the same list
 * object.
 */
package com.brivolia.touchretouch.data;

import android.util.Log;

import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;
import com.brivolia.touchretouch.bean.Language;
import com.brivolia.touchretouch.bean.adjust.HSLColorIcon;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.network.HttpClientHolder;
import com.brivolia.touchretouch.support.AssetUtil;
import com.brivolia.touchretouch.support.download.DownloadState;
import com.prilaren.utils.JsonUtil;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import app.cdn.CdnManager;
import app.util.FileUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ConfigManager {

    private static volatile ConfigManager instance;

    static {
        // Runs once, when the class is first initialised, so DataManager's init has run before any
        // ConfigManager instance exists.
        DataManager.getInstance().init();
    }

    private ConfigManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * object, and the second null check inside the lock stops two threads from each creating one.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-visible and volatile because ConfigCallback writes it from OkHttp's background
     * callback thread while other code reads it through getConfig.
     */
    volatile Config config;

    private List<HSLColorIcon> hslColors;

    private List<Language> languages;


    // 解析到的滤镜分组
    private List<FilterGroup> filterGroups;

    /**
     * Parses the bundled config.json only while nothing has been stored yet; once loadConfig or
     * the network callback has set the field, that value is returned instead.
     */
    public Config getConfig() {
        if (config == null) {
            String content = AssetUtil.instance.readText("config.json");
            config = JSON.parseObject(content, Config.class);
        }
        return config;
    }


    /**
     * If reading or parsing throws IOException, the field stays null, so this returns null and the
     * next call tries again.
     */
    public List<FilterGroup> getFilterGroups() {
        if (filterGroups == null) {
            try {
                String json = FileUtil.readStream(AssetUtil.instance.open("filters.json"));
                filterGroups = JsonUtil.readValue(json, new TypeReference<List<FilterGroup>>() {
                });
                // The none filter is inserted at index 0 of the first group, so it is listed
                // first; this needs filters.json to hold at least one group whose list accepts
                // insertion.
                List<Filter> filters = filterGroups.get(0).filters;
                filters.add(0, Filter.getNoneFilter());
                // 检测滤镜图片是否已存在
                for (FilterGroup filterGroup : filterGroups) {
                    for (Filter filter : filterGroup.filters) {
                        // A filter whose image file is already on disk is marked SUCCESS;
                        // otherwise its parsed state is kept, except that filter 1010 is copied
                        // from assets and marked only if the copy succeeds.
                        File iconFile = new File(filter.getImagePath());
                        if (iconFile.exists()) {
                            filter.downloadState = DownloadState.SUCCESS;
                        } else {
                            // 滤镜 1010 的图片从 assets 复制
                            if (filter.id == 1010) {
                                if (AssetUtil.instance.copy(filter.getImageAsset(), iconFile.getAbsolutePath(), false)) {
                                    filter.downloadState = DownloadState.SUCCESS;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filterGroups;
    }

    public List<HSLColorIcon> getHslColors() {
        if (hslColors == null) {
            try {
                String json = FileUtil.readStream(AssetUtil.instance.open("color_hsl.json"));
                hslColors = JsonUtil.readValue(json, new TypeReference<List<HSLColorIcon>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hslColors;
    }

    public List<Language> getLanguages() {
        if (languages == null) {
            // Parsed once and cached; each language is logged only on this first parse.
            languages = JSON.parseArray(AssetUtil.instance.readText("languages.json"), Language.class);
            for (Language language : languages) {
                Log.d("ConfigManager", "getLanguageList: " + language);
            }
        }
        return languages;
    }

    /**
     * The bundled config is applied synchronously first, so config is non-null and festivals load
     * even if the request fails. Unlike getConfig, this always rereads the asset and overwrites
     * any earlier value.
     */
    public void loadConfig() {
        String configUrl = Config.getConfigUrl();
        config = JSON.parseObject(AssetUtil.instance.readText("config.json"), Config.class);
        Config current = config;
        ValueCallback<Integer> festivalCallback = value -> FestivalManager.applyConfig(current, value);
        FestivalManager.getInstance().loadFestival(value -> FestivalManager.notifyFestivalType(festivalCallback, value));
        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        Request request = new Request.Builder()
                .header("User-Agent", CdnManager.getInstance().getUserAgent())
                .url(configUrl)
                .build();
        // enqueue returns at once and the response is handled on a background thread, so the
        // filter and language parsing below may run before or alongside ConfigCallback.
        client.newCall(request).enqueue(new ConfigCallback(this));
        getFilterGroups();
        getLanguages();
    }
}
