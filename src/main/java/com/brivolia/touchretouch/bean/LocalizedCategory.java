/*
 * Jackson-mapped holder for one category label in several languages. Each public field is bound to
 * a JSON key by @JsonProperty, so hyphenated keys such as zh-Hans and zh-Hant land in camel-case
 * fields. It is Serializable, so it can also go through Java serialization.
 */
package com.brivolia.touchretouch.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LocalizedCategory implements Serializable {

    /**
     * Jackson needs this no-arg form to create the object before it fills the fields.
     */
    public LocalizedCategory() {
    }

    /**
     * Arguments follow field order, so a null passed for one language leaves that label null.
     */
    public LocalizedCategory(String en, String zh, String zhHans, String zhHant,
                             String ja, String ms, String es, String ru, String in) {
        this.en = en;
        this.zh = zh;
        this.zhHans = zhHans;
        this.zhHant = zhHant;
        this.ja = ja;
        this.ms = ms;
        this.es = es;
        this.ru = ru;
        this.in = in;
    }

    @JsonProperty("en")
    public String en;

    @JsonProperty("zh")
    public String zh;

    @JsonProperty("zh-Hans")
    public String zhHans;

    @JsonProperty("zh-Hant")
    public String zhHant;

    @JsonProperty("ja")
    public String ja;

    @JsonProperty("ms")
    public String ms; // Malay

    @JsonProperty("es")
    public String es; // Spanish

    @JsonProperty("ru")
    public String ru; // Russian

    @JsonProperty("in")
    public String in; // Indonesian

}
