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
import com.brivolia.touchretouch.support.FileHelperAssets;
import com.brivolia.touchretouch.support.download.DownloadState;
import com.prilaren.utils.JsonUtil;

import f.A;
import f.x;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ConfigManager {

    private static ConfigManager instance;

    static {
        DataManager.getInstance().init();
    }

    private ConfigManager() {
    }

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

    volatile Config config;

    private List<HSLColorIcon> hslColors;

    private List<Language> languages;


    // 解析到的滤镜分组
    private List<FilterGroup> filterGroups;

    /**
     * Parsed from the bundled config.json only once. After that, the field may already hold the
     * downloaded config.
     */
    public Config getConfig() {
        if (config == null) {
            String content = FileHelperAssets.instance.readText("config.json");
            config = b.b.a.a_2.parseObject(content, Config.class);
        }
        return config;
    }


    /**
     * The none filter is inserted at index 0 of the first group only once, because the block runs
     * only while the field is null. If reading or parsing throws, the field stays null and null is
     * returned, so the next call tries again.
     */
    public List<FilterGroup> getFilterGroups() {
        if (filterGroups == null) {
            try {
                String json = b.g.e.a_2.j(FileHelperAssets.instance.openStream("filters.json"));
                filterGroups = JsonUtil.readValue(json, new b.d.a.b.B.b_2<List<FilterGroup>>() {
                });
                List<Filter> filters = filterGroups.get(0).filters;
                filters.add(0, Filter.getNoneFilter());
                // 检测滤镜图片是否已存在
                for (FilterGroup filterGroup : filterGroups) {
                    for (Filter filter : filterGroup.filters) {
                        File iconFile = new File(filter.getImagePath());
                        // Only an existing file or a successful copy marks a filter SUCCESS.
                        // Otherwise the parsed state is kept.
                        if (iconFile.exists()) {
                            filter.downloadState = DownloadState.SUCCESS;
                        } else {
                            // 滤镜 1010 的图片从 assets 复制
                            if (filter.id == 1010) {
                                if (FileHelperAssets.instance.copyTo(filter.getImageAsset(), iconFile.getAbsolutePath(), false)) {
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
                String json = b.g.e.a_2.j(FileHelperAssets.instance.openStream("color_hsl.json"));
                hslColors = JsonUtil.readValue(json, new b.d.a.b.B.b_2<List<HSLColorIcon>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hslColors;
    }

    public List<Language> getLanguages() {
        if (languages == null) {
            languages = b.b.a.a_2.parseArray(FileHelperAssets.instance.readText("languages.json"), Language.class);
            for (Language language : languages) {
                Log.d("ConfigManager", "getLanguageList: " + language);
            }
        }
        return languages;
    }

    /**
     * The bundled config is parsed first, so a usable config exists before the request finishes.
     * The festival callback captures this local instance, not the field. Filters and languages
     * load while the request is pending.
     */
    public void loadConfig() {
        String configUrl = Config.getConfigUrl();
        config = b.b.a.a_2.parseObject(FileHelperAssets.instance.readText("config.json"), Config.class);
        Config current = config;
        ValueCallback<Integer> festivalCallback = value -> FestivalManager.applyConfig(current, value);
        FestivalManager.getInstance().loadFestival(value -> FestivalManager.dispatch(festivalCallback, value));
        x client = HttpClientHolder.getInstance().getClient();
        A request = new A.a_2()
                .d("User-Agent", b.g.d.b_2.n().u())
                .h(configUrl)
                .b();
        client.l(request).p(new ConfigCallback(this));
        getFilterGroups();
        getLanguages();
    }
}
