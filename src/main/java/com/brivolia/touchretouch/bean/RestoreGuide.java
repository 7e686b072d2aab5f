/*
 * Guide entries are parsed with fastjson from a language-specific JSON asset and cached in one
 * static list shared by all callers. getGuideFromJson loads the list on first use and passes it to
 * the callback on the calling thread. changeGuideByLanguage reparses only when a list is already
 * cached, so it belongs after a language switch. Only en and es have files, and every other
 * language reads the English one.
 */
package com.brivolia.touchretouch.bean;

import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.support.AssetUtil;
import com.brivolia.touchretouch.support.LocaleManager;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class RestoreGuide {

    private static final String RESTORE_JSON_PATH_EN = "guide/restore_en.json";
    private static final String RESTORE_JSON_PATH_ES = "guide/restore_es.json";
    private static List<RestoreGuide> guides;

    public String head;

    public String title;

    public String title1;

    public String content;

    public String ps;

    @Override
    public String toString() {
        return new StringBuilder("RestoreGuide{")
                .append("title='").append(title).append('\'')
                .append(", title1='").append(title1).append('\'')
                .append(", content='").append(content).append('\'')
                .append(", ps='").append(ps).append('\'')
                .append('}')
                .toString();
    }

    public static void getGuideFromJson(ValueCallback<List<RestoreGuide>> callback) {
        if (guides == null) {
            // This empty list is replaced by the parse result on the next line.
            guides = new ArrayList<>();
            guides = JSON.parseArray(AssetUtil.instance.readText(getJsonFileName()), RestoreGuide.class);
        }
        // The callback receives the shared cached list, not a per-call copy.
        callback.accept(guides);

    }

    public static void changeGuideByLanguage() {
        // Does nothing while nothing is cached; the next getGuideFromJson then reads the file for
        // the current language.
        if (guides != null) {
            guides = JSON.parseArray(AssetUtil.instance.readText(getJsonFileName()), RestoreGuide.class);
        }
    }

    private static String getJsonFileName() {
        // default shares the en branch, so any language code not listed maps to the English file.
        switch (LocaleManager.getCurrentLanguage()) {
            case "en":
            default:
                return RESTORE_JSON_PATH_EN;

            case "es":
                return RESTORE_JSON_PATH_ES;

        }
    }
}
