package com.brivolia.touchretouch.bean;

/**
 * One entry of assets languages.json: a language code (tag) and the name shown for it.
 */
public class Language {
    private String tag;
    private String fullName;

    public Language() {
    }

    public String getFullName() {
        return fullName;
    }

    public String getTag() {
        return tag;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Language{" +
                "tag='" + tag + '\'' +
                ", fullName='" + fullName + '\'' +
                '}';
    }
}
