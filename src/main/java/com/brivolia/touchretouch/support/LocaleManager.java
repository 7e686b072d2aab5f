/*
 * Decides the app's display language and applies it to resources and contexts. A static block maps
 * the device locale to an index and tag at class load; localize uses that index to pick a
 * translation from a LocalizedCategory, while resolveLocale turns the app's chosen code, taken
 * from currentLanguage or from preferences, into a Locale. initAppLanguage runs at startup to
 * adopt a new device language when it is supported, and setLanguage switches at runtime; both go
 * through resolveLocale, so currentLanguage must be set first.
 */
package com.brivolia.touchretouch.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.bean.Guide;
import com.brivolia.touchretouch.bean.LocalizedCategory;
import com.brivolia.touchretouch.bean.RestoreGuide;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import java.util.Arrays;
import java.util.Locale;

public class LocaleManager {


    public static String  currentLanguage;
    private static String languageTag="";
    private static int languageIndex;//0: en  1:zh-Hans  2:zh-Hant  3:ja  4:ms  5:es  6:ru  7:in
    /**
     * Kept in ascending order because initAppLanguage looks tags up with Arrays.binarySearch;
     * index 0 is the fallback wherever a saved language is missing.
     */
    public static String[] supportedLanguages= {"en","es",};
    public static final String[] languages = supportedLanguages;

    public static Context createLocalizedContext(Context context) {
        Resources resources = context.getResources();
        Locale targetLocale = resolveLocale();

        // Below Android N the context comes back unchanged, so only the N-and-later path applies
        // the locale here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(targetLocale);
            configuration.setLocales(new LocaleList(targetLocale));
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
    public static String localize(LocalizedCategory category, String text){
        if (category==null) return text;
        // English is the default and the given text is used only when English is null too; each
        // case below replaces it only if its own field is set, so index 3 with category.ja null
        // shows English.
        String txt=category.en!=null?category.en:text;

        switch (languageIndex)
        {
            case 1:
                txt=category.zh!=null ? category.zh : category.zhHans!=null? category.zhHans:txt;
                break;
            case 2:
                // without traditional text, fall back to simplified Chinese
                txt=category.zhHant!=null?category.zhHant : category.zh!=null ? category.zh : category.zhHans!=null? category.zhHans:txt;
                break;
            case 3:
                txt=category.ja!=null?category.ja:txt;
                break;
            case 4:
                txt=category.ms!=null?category.ms:txt;
                break;
            case 5:
                txt=category.es!=null?category.es:txt;
                break;
            case 6:
                txt=category.ru!=null?category.ru:txt;
                break;
            case 7:
                txt=category.in!=null?category.in:txt;
                break;
        }
        return  txt;
    }
    static {
        // The tag comes from the device default locale, so localize follows the system language,
        // not the one chosen in the app. Order matters: traditional Chinese is tested before the
        // generic zh checks, so "zh-TW" gives index 2, "zh-CN" gives 1, any other zh tag falls to
        // traditional, and "es-MX" gives 5.
        String lang = Locale.getDefault().toLanguageTag();

        if (lang.contains("zh-Hant") || lang.contains("zh_Hant") || lang.equals("zh-TW")) {
            languageIndex = 2;
            languageTag="zh-Hant";
        } else if (lang.equals("zh") || lang.equals("zh-CN") || lang.equals("zh-rCN") || lang.contains("zh-Hans") || lang.contains("zh_Hans")) {
            languageIndex = 1;
            languageTag="zh";
        } else if (lang.contains("zh")) {
            languageIndex = 2;
            languageTag="zh-Hant";
        } else if(lang.contains("ja")){
            languageIndex = 3;
            languageTag="ja";
        } else if(lang.contains("ms")){
            languageIndex = 4;
            languageTag="ms";
        }else if(lang.startsWith("es")){
            languageIndex = 5;
            languageTag="es";
        }else if(lang.startsWith("ru")){
            languageIndex = 6;
            languageTag="ru";
        }else if(lang.equals("id-ID") || lang.startsWith("in") || lang.startsWith("id") ){
            languageIndex = 7;
            languageTag="in";
        } else {
            languageIndex = 0;
            languageTag="en";
        }
    }

    public static void setLanguage(String language){
        // Stored before resolveLocale runs, because resolveLocale reads currentLanguage and loads
        // the saved value only when it is null.
        currentLanguage = language;

        Resources resources = MyApplication.appContext.getResources();
        Locale targetLocale=resolveLocale();

        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.setLocale(targetLocale);
        resources.updateConfiguration(configuration, dm);
        // Guide and RestoreGuide are called only after the resources carry the new locale.
        Guide.changeGuideByLanguage();
        RestoreGuide.changeGuideByLanguage();
    }
    /**
     * The app's chosen language code, never null: the saved one until a language is set.
     */
    public static String getCurrentLanguage() {
        return currentLanguage != null ? currentLanguage : getSavedLanguage();
    }

    public static String getSavedLanguage() {
        try {
            // Any exception from the preference store falls back to "en", the first supported
            // code.
            return PrefsManager.getInstance().getDefault().create("app_languages", supportedLanguages[0]);
        } catch (Exception e) {
            return supportedLanguages[0];
        }
    }
    private static Locale resolveLocale() {
        if (currentLanguage == null) {
            currentLanguage = getSavedLanguage();
        }

        if (currentLanguage == null) {
            return Locale.ENGLISH;
        }
            String language = currentLanguage;
            if (language.equals("en")) {
                return Locale.ENGLISH;
            } else if (language.equals("es")) {
                return new Locale("es");
            } else if (language.equals("fr")) {
                return Locale.FRENCH;
            } else if (language.equals("de")) {
                return new Locale("de");
            } else if (language.equals("ru")) {
                return new Locale("ru");
            } else if (language.equals("id")) {
                return new Locale("id");
            } else if (language.equals("fa")) {
                return new Locale("fa");
            } else if (language.equals("pt")) {
                return new Locale("pt");
            } else if (language.equals("ja")) {
                return Locale.JAPANESE;
            } else if (language.equals("ko")) {
                return Locale.KOREAN;
            } else if (language.equals("th")) {
                return new Locale("th");
            } else if (language.equals("tr")) {
                return new Locale("tr");
            } else if (language.equals("el")) {
                return new Locale("el");
            } else if (language.equals("it")) {
                return Locale.ITALIAN;
            } else if (language.equals("zh-cn")) {
                return new Locale("zh","cn");
            } else if (language.equals("zh-hk")) {
                return new Locale("zh","hk");
            } else if (language.equals("vi")) {
                return new Locale("vi");
            } else {
                // Codes not listed fall back to the device default locale; "zh-cn" becomes
                // language zh with country cn.
                return Locale.getDefault();
            }

    }

    public static  Context initAppLanguage(Context context) {

        // The stored system tag is read before being overwritten with this launch's tag, so the
        // test below sees a device language change between launches.
        String systemLang = PrefsManager.getInstance().getDefault().create("system_languages","");
        PrefsManager.getInstance().getDefault().putString("system_languages",languageTag);
        boolean index = Arrays.binarySearch(supportedLanguages, languageTag) >= 0;
        String lang;
        // The saved app language wins on first launch, when the device language is unchanged, or
        // when the new one is not in supportedLanguages; a device switch from "en" to "es" adopts
        // and saves "es", while a switch to "ja" keeps the saved choice.
        if(TextUtils.isEmpty(systemLang) || systemLang.equals(languageTag) || !index){//系统语言更改
            lang = getSavedLanguage();
        } else {
            lang = supportedLanguages[Arrays.binarySearch(supportedLanguages, languageTag)];
            currentLanguage = lang;
            PrefsManager.getInstance().getDefault().putString("app_languages",lang);
        }
        Log.d("AppUtil",  "initAppLanguage: "+lang);
        currentLanguage = lang;
        Resources resources = context.getResources();
        Locale targetLocale = resolveLocale();

        // Below N the shared resources are updated in place and the same context is returned; from
        // N on a new configuration context is returned, which the caller must use for the locale
        // to apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            configuration.setLocale(targetLocale);
            Log.d("AppUtil",  "changeLanguage: 1  "+targetLocale);
            resources.updateConfiguration(configuration, dm);
        }else {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(targetLocale);
            configuration.setLocales(new LocaleList(targetLocale));
            Log.d("AppUtil",  "changeLanguage: 2 "+targetLocale);
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
